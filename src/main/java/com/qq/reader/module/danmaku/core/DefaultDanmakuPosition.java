/*
 * Moves at a constant speed and ignores the canvas width and the time it is given.
 */
package com.qq.reader.module.danmaku.core;

import com.qq.reader.module.danmaku.drawer.DanmakuDrawer;

/** Moves by speed every frame and ends once the item has left the road. */
public class DefaultDanmakuPosition extends DanmakuPosition {

    public DefaultDanmakuPosition(int from, int to) {
        super(from, to);
    }

    @Override
    public int move(DanmakuDrawer item, int canvasWidth, int showDuration) {
        currentX += speed;
        return currentX;
    }

    @Override
    public boolean isAtEnd(DanmakuDrawer item) {
        // Right to left, the item ends once its right edge reaches endX. For example, with endX 0
        // and width 120, it ends when x reaches -120.
        if (speed < 0) {
            return currentX + item.getBounds().width() <= endX;
        }
        // Left to right, it ends as soon as its left edge reaches endX.
        return currentX >= endX;
    }
}
