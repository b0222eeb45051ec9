/*
 * Runs the danmaku loop on a transparent, on-top SurfaceView. addDanmaku filters and queues items,
 * then starts a frame runnable that reposts itself. Each frame gives queued items to roads that
 * can take them, clears the surface, and lets every road move, draw and drop its items, reporting
 * the ones that ended. The loop stops by itself once the queue and every road are empty after at
 * least one item was added. stop() and detaching from the window end it and drop the queue.
 */
package com.qq.reader.module.danmaku.engin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qq.reader.module.danmaku.core.DanmakuBuilder;
import com.qq.reader.module.danmaku.core.DanmakuCallback;
import com.qq.reader.module.danmaku.core.DanmakuConfig;
import com.qq.reader.module.danmaku.core.DanmakuFilter;
import com.qq.reader.module.danmaku.data.DanmakuModel;
import com.qq.reader.module.danmaku.drawer.BaseDanmakuDrawer;
import com.qq.reader.module.danmaku.drawer.DanmakuDrawer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A transparent SurfaceView that runs the danmaku: items added through addDanmaku wait until a
 * road is free, then move along it one step per frame (the config's frame interval, on its
 * handler) until their position says they are at the end.
 */
public abstract class BaseDanmakuSurfaceViewContainer extends SurfaceView implements SurfaceHolder.Callback {
    protected DanmakuConfig danmakuConfig;
    protected final DanmakuClock clock = new DanmakuClock();
    /**
     * Filled by onInitRoads on each size change. The list order decides which road offers the next
     * queued item first.
     */
    protected final List<DanmakuRoad> roads = new ArrayList<>();
    /**
     * FIFO queue of items waiting for a road.
     */
    private final LinkedList<DanmakuModel> pending = new LinkedList<>();
    private int currentDanmakuGroupId;
    /**
     * True while a frame is posted or running, which keeps start() from posting a second loop.
     */
    private boolean running;
    /**
     * onAllFinished fires only while this is set, so a loop started with nothing ever added keeps
     * polling instead of finishing.
     */
    private boolean hadItems;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            drawFrame();
        }
    };

    public BaseDanmakuSurfaceViewContainer(Context context) {
        super(context);
        init();
    }

    public BaseDanmakuSurfaceViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseDanmakuSurfaceViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Draws above the window so the items overlay other content. With the translucent format
        // and the per-frame clear, the space between items stays see-through.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    public abstract DanmakuConfig getDanmakuConfig();

    public abstract DanmakuBuilder getDanmakuBuilder();

    /** Lays out the roads for the view's bounds. */
    public abstract void onInitRoads(List<DanmakuRoad> roads, Rect boundRect);

    public abstract void onReset();

    public int getCurrentDanmakuGroupId() {
        return currentDanmakuGroupId;
    }

    public void addDanmaku(DanmakuModel model) {
        DanmakuFilter filter = getDanmakuConfig().getFilter();
        // A null item, or one the filter refuses, is dropped with no queueing, no callback and no
        // start.
        if (model == null || (filter != null && !filter.accept(model))) {
            return;
        }
        pending.add(model);
        hadItems = true;
        DanmakuCallback callback = getDanmakuConfig().getCallback();
        if (callback != null) {
            callback.onDanmakuAdded(model);
        }
        // Only starts the loop; the item is placed on a road at the next frame, not here.
        start();
    }

    public void start() {
        if (!running) {
            running = true;
            // The first frame runs on the handler's next turn; later frames are spaced by the
            // frame interval.
            getDanmakuConfig().getHandler().post(frame);
        }
    }

    /** Stops and drops every item. */
    public void stop() {
        running = false;
        // Removing the posted runnable keeps an already scheduled frame from running. Drawers
        // already on roads stay unless onReset clears them.
        getDanmakuConfig().getHandler().removeCallbacks(frame);
        pending.clear();
        onReset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Roads are rebuilt from scratch, dropping any drawers on them without release() or
        // callbacks. A zero size leaves no roads, so queued items wait.
        roads.clear();
        if (w > 0 && h > 0) {
            onInitRoads(roads, new Rect(0, 0, w, h));
        }
    }

    private void drawFrame() {
        if (!running) {
            return;
        }
        DanmakuConfig config = getDanmakuConfig();
        DanmakuCallback callback = config.getCallback();
        // Each road takes at most one queued item per frame, so three roads admit at most three
        // items in one frame.
        for (DanmakuRoad road : roads) {
            if (pending.isEmpty()) {
                break;
            }
            if (road.canAccept()) {
                DanmakuModel model = pending.poll();
                // A null drawer consumes the item without showing it or firing onDanmakuShow.
                DanmakuDrawer drawer = getDanmakuBuilder().build(model, road, config);
                if (drawer != null) {
                    road.add(drawer);
                    if (callback != null) {
                        callback.onDanmakuShow(model);
                    }
                }
            }
        }
        SurfaceHolder holder = getHolder();
        // With no valid surface the canvas stays null, but roads still move and end items.
        // Positions keep advancing while nothing is painted.
        Canvas canvas = holder.getSurface() != null && holder.getSurface().isValid() ? holder.lockCanvas() : null;
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        // Starts true only if nothing is queued; every road must also be empty for the loop to
        // finish.
        boolean empty = pending.isEmpty();
        for (DanmakuRoad road : roads) {
            // Ended drawers are already off their road. Each is released, then reported to
            // onDanmakuEnd and then onDanmakuRemoved, in that order.
            for (DanmakuDrawer ended : road.drawFrame(canvas, getWidth())) {
                if (ended instanceof BaseDanmakuDrawer) {
                    ((BaseDanmakuDrawer) ended).release();
                }
                if (callback != null) {
                    callback.onDanmakuEnd(ended);
                    callback.onDanmakuRemoved(ended.getModel());
                }
            }
            empty &= road.isEmpty();
        }
        if (canvas != null) {
            holder.unlockCanvasAndPost(canvas);
        }
        // For example, with one item added: after it leaves its road, the queue and roads are
        // empty, so the loop stops and onAllFinished fires. A later addDanmaku restarts it.
        if (empty && hadItems) {
            running = false;
            hadItems = false;
            if (callback != null) {
                callback.onAllFinished();
            }
            return;
        }
        // The interval counts from the end of this frame, so slow frames stretch the period.
        config.getHandler().postDelayed(frame, config.getFrameInterval());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // DOWN over an item is consumed so that the matching UP reaches this view. Only UP reports
        // a click, for the first item hit in road order.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            for (DanmakuRoad road : roads) {
                for (DanmakuDrawer d : road.getItems()) {
                    if (d instanceof BaseDanmakuDrawer && ((BaseDanmakuDrawer) d).contains(event.getX(), event.getY())) {
                        DanmakuCallback callback = getDanmakuConfig().getCallback();
                        if (action == MotionEvent.ACTION_UP && callback != null) {
                            callback.onDanmakuClicked(d.getModel());
                        }
                        return true;
                    }
                }
            }
        }
        // Touches that miss every item fall through to SurfaceView's default handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop and drops the queue so the handler no longer holds a pending frame for
        // the detached view.
        stop();
    }
}
