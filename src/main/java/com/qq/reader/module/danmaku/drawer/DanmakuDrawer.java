/*
 * Contract between a road and a drawer. When the item joins, the road calls measure, then
 * createPosition and setPosition. Each frame it reads the position and calls draw with the lane
 * top, the draw order and the canvas width.
 */
package com.qq.reader.module.danmaku.drawer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.qq.reader.module.danmaku.core.DanmakuPosition;
import com.qq.reader.module.danmaku.data.DanmakuModel;

/** Paints one item on a road. */
public interface DanmakuDrawer {
    DanmakuModel getModel();

    /** The item's size (after measure), at the origin. */
    RectF getBounds();

    void measure();

    /**
     * The canvas may be null when the surface isn't valid, and the road still calls draw.
     */
    void draw(Canvas canvas, int topFromCanvas, int drawIndex, int drawWidth);

    DanmakuPosition createPosition(int from, int to);

    DanmakuPosition getPosition();

    void setPosition(DanmakuPosition position);
}
