/*
 * Tracks one item's x on its lane. The road creates one per drawer, sets the speed, calls move
 * each frame, and removes the item once isAtEnd is true.
 */
package com.qq.reader.module.danmaku.core;

import com.qq.reader.module.danmaku.drawer.DanmakuDrawer;

/**
 * Where an item stands on its road: x moves by speed (px per frame; negative is right to left)
 * from the start edge towards the end edge.
 */
public abstract class DanmakuPosition {
    protected int currentX;
    protected int endX;
    protected int speed;

    public DanmakuPosition(int from, int to) {
        reset(from, to);
    }

    /** One frame's step; returns the new x. */
    public abstract int move(DanmakuDrawer item, int canvasWidth, int showDuration);

    public abstract boolean isAtEnd(DanmakuDrawer item);

    /**
     * Also used by the constructor: left becomes the starting x, and right the end edge that
     * isAtEnd compares against.
     */
    public void reset(int left, int right) {
        currentX = left;
        endX = right;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getCurrentX() {
        return currentX;
    }
}
