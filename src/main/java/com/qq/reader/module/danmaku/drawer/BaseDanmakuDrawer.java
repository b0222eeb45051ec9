/*
 * Common base for drawers. It keeps the item, config, lane index and screen width, and records the
 * bounds and per-frame location that the road sets and the container uses for hit tests.
 */
package com.qq.reader.module.danmaku.drawer;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.qq.reader.module.danmaku.core.DanmakuConfig;
import com.qq.reader.module.danmaku.core.DanmakuPosition;
import com.qq.reader.module.danmaku.data.DanmakuModel;
import com.qq.reader.module.danmaku.model.BaseDanmaku;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A drawer that paints its item once into cacheBitmap and copies it each frame. position[0] is the
 * x the road moved it to, position[1] the road's top. The engine calls measure() before the first
 * draw.
 */
public abstract class BaseDanmakuDrawer implements DanmakuDrawer {
    protected BaseDanmaku danmaku;
    protected DanmakuConfig config;
    protected int screenPart;
    protected int screenWidth;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF bounds = new RectF();
    protected final int[] position = new int[2];
    protected Bitmap cacheBitmap;
    protected final AtomicBoolean isDrawn = new AtomicBoolean(false);
    protected Rect[] rects;
    private DanmakuPosition danmakuPosition;

    public BaseDanmakuDrawer(BaseDanmaku danmaku, int screenPart, int screenWidth, DanmakuConfig config) {
        this.danmaku = danmaku;
        this.screenPart = screenPart;
        this.screenWidth = screenWidth;
        this.config = config;
        // initRects and loadResources run inside this constructor, before a subclass's own field
        // initializers and constructor body. Overrides must not rely on subclass fields set there.
        initRects(danmaku);
        loadResources(danmaku);
    }

    /** Sets up the rects the drawer measures into. */
    protected void initRects(BaseDanmaku danmaku) {
    }

    /** Takes the item's bitmaps. */
    protected void loadResources(BaseDanmaku danmaku) {
    }

    /** Called when the item leaves its road. */
    protected void onUnbind(BaseDanmaku danmaku) {
    }

    /**
     * Called by the container after the road has removed the item; it hands the item to onUnbind.
     */
    public void release() {
        onUnbind(danmaku);
    }

    public BaseDanmaku getDanmaku() {
        return danmaku;
    }

    @Override
    public DanmakuModel getModel() {
        // Null when the item is a plain BaseDanmaku rather than a DanmakuModel, so callbacks may
        // receive null.
        return danmaku instanceof DanmakuModel ? (DanmakuModel) danmaku : null;
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public DanmakuPosition getPosition() {
        return danmakuPosition;
    }

    @Override
    public void setPosition(DanmakuPosition danmakuPosition) {
        this.danmakuPosition = danmakuPosition;
    }

    /** Where the road placed the item this frame. */
    public void setLocation(int x, int top) {
        // The road sets this every frame after moving the item, so contains() tests against the
        // current frame's place.
        position[0] = x;
        position[1] = top;
    }

    public boolean contains(float x, float y) {
        // Inclusive on every edge, and only the width and height of bounds matter. For example, at
        // location (100, 40) with size 200x30, a tap at (300, 70) hits.
        return x >= position[0] && x <= position[0] + bounds.width()
                && y >= position[1] && y <= position[1] + bounds.height();
    }
}
