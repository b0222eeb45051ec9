/*
 * Provides the danmaku engine with its configuration, drawer factory and three lanes, and forwards
 * engine events to a DanmakuListener. getDanmakuConfig builds the config lazily once, with a
 * main-looper handler, this object as callback, a 16 ms frame interval and a filter that passes ad
 * items plus items from the current group. onInitRoads computes a shuffled speed for each lane
 * from the canvas width and the frame interval, and gives each lane its own top offset. Every lane
 * shares the container's clock, and onReset resets that clock and all lanes. Show, end and finish
 * events go to the listener, and add, remove and click events are ignored.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.danmaku.core.DanmakuBuilder;
import com.qq.reader.module.danmaku.core.DanmakuCallback;
import com.qq.reader.module.danmaku.core.DanmakuConfig;
import com.qq.reader.module.danmaku.core.DanmakuFilter;
import com.qq.reader.module.danmaku.data.DanmakuModel;
import com.qq.reader.module.danmaku.drawer.DanmakuDrawer;
import com.qq.reader.module.danmaku.engin.BaseDanmakuSurfaceViewContainer;
import com.qq.reader.module.danmaku.engin.DanmakuRoad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description 弹幕容器View
 */
public class DanmakuContainer extends BaseDanmakuSurfaceViewContainer implements DanmakuCallback {

    public interface DanmakuListener {
        void onDanmakuShown(DanmakuModel danmaku);

        void onDanmakuEnd(DanmakuModel danmaku);

        void onFinished();
    }

    /**
     * The default is a no-op listener, so events are simply dropped until setDanmakuListener
     * supplies a real one. Passing null is also tolerated by the null checks.
     */
    private DanmakuListener listener = new DanmakuListener() {
        @Override
        public void onDanmakuShown(DanmakuModel danmaku) {

        }

        @Override
        public void onDanmakuEnd(DanmakuModel danmaku) {

        }

        @Override
        public void onFinished() {

        }
    };

    public DanmakuContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DanmakuContainer(Context context) {
        super(context);
    }

    public DanmakuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDanmakuListener(DanmakuListener listener) {
        this.listener = listener;
    }

    @Override
    public DanmakuConfig getDanmakuConfig() {
        // The config is built on the first call and cached in danmakuConfig. Later calls,
        // including the ones in onInitRoads, reuse the same instance and filter.
        if (danmakuConfig == null) {

            DanmakuConfig.Builder danmakuConfigBuilder = new DanmakuConfig.Builder();

            danmakuConfigBuilder.setContext(getContext());
            danmakuConfigBuilder.setHandler(new Handler(Looper.getMainLooper()));
            danmakuConfigBuilder.setCallback(this);
            danmakuConfigBuilder.setFilter(new DanmakuFilter() {
                @Override
                public boolean accept(DanmakuModel newItem) {
                    // Type 1 (ad) items are always accepted. Every other type is accepted only when
                    // its group id equals the current group id.
                    if (newItem.getType() != 1) {//广告弹幕全部，其他属性弹幕属于同一个组Id
                        return getCurrentDanmakuGroupId() == newItem.getGroupId();
                    }

                    return true;
                }
            });

            // The frame interval also feeds the lane speed calculation in onInitRoads.
            danmakuConfigBuilder.setFrameInterval(16);

            danmakuConfig = danmakuConfigBuilder.build();


        }
        return danmakuConfig;
    }

    @Override
    public DanmakuBuilder getDanmakuBuilder() {
        // A fresh factory is returned on every call, and it holds no state.
        return new DanmakuFactory();
    }


    @Override
    public void onDanmakuAdded(DanmakuModel danmaku) {
    }

    @Override
    public void onDanmakuRemoved(DanmakuModel danmaku) {
    }

    @Override
    public void onDanmakuClicked(DanmakuModel danmaku) {
    }

    @Override
    public void onAllFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public void onDanmakuShow(DanmakuModel danmaku) {
        if (listener != null) {
            listener.onDanmakuShown(danmaku);
        }
    }

    @Override
    public void onDanmakuEnd(DanmakuDrawer item) {
        if (listener != null) {
            // A null drawer is passed on to the listener as a null model rather than skipped.
            if (item == null) {
                listener.onDanmakuEnd(null);
            } else {
                listener.onDanmakuEnd(item.getModel());
            }
        }
    }

    @Override
    public void onInitRoads(List<DanmakuRoad> roads, Rect boundRect) {
        int screenWidth = boundRect.width();
        List<Integer> speedSeq = new ArrayList<>();
        // Speed is pixels per frame, chosen so an item crosses the width in about 5, 4 or 3
        // seconds. With width 1080 and interval 16, integer division gives 17280/5000 = 3,
        // 17280/4000 = 4 and 17280/3000 = 5. Shuffling assigns these three speeds to the lanes in
        // random order.
        speedSeq.add(screenWidth * getDanmakuConfig().getFrameInterval() / 5000);
        speedSeq.add(screenWidth * getDanmakuConfig().getFrameInterval() / 4000);
        speedSeq.add(screenWidth * getDanmakuConfig().getFrameInterval() / 3000);
        Collections.shuffle(speedSeq);
        int topPadding = DensityUtil.dip2px(16.0F);
        int lineHeight = DensityUtil.dip2px(30.0F);
        // The gap between lanes is half of the height left after the top and bottom padding and
        // three line heights, capped at 30dp. For example, if dip2px returns 32 and 60 px and the
        // height is 400, the gap is (400 - 64 - 180)/2 = 78, capped to 60. The lane tops are then
        // 32, 152 and 272.
        float currentDis = (boundRect.height() - topPadding * 2.0F - lineHeight * 3) / 2.0F;
        currentDis = Math.min(currentDis, DensityUtil.dip2px(30.0F));
        for (int i = 0; i < 3; i++) {
            //设置轨道的topMargin
            DanmakuRoad road = new DanmakuRoad(i, (int) (topPadding + i * currentDis + i * lineHeight), -speedSeq.get(i), boundRect.width());
            // All lanes share one clock, so the single clock.reset in onReset restarts timing for
            // every lane at once.
            road.setClock(clock);
            roads.add(road);
        }
    }

    @Override
    public void onReset() {
        clock.reset();
        for (DanmakuRoad road : roads) {
            road.reset();
        }
    }

}
