/*
 * Keeps a header view and a footer view in step with an AbsListView's scrolling by turning each
 * scroll delta into a clamped translationY. When scrolling stops and snapping is on, it animates a
 * partly moved view to one end of its range. onScroll reads the list position through ScrollUtils,
 * compares it with the previous call's value and updates headerOffset or footerOffset according to
 * mode, and onScrollStateChanged reads those same offsets to decide the snap. Listeners added
 * through addScrollListener get every callback first. Instances come only from Builder, whose
 * fields are copied once at build time.
 */
package com.qq.reader.view.animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.common.utils.ScrollUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动同步：列表滚动时同步平移头部视图和尾部视图，
 * 停止滚动时根据偏移量把视图吸附到显示或隐藏的位置
 */
public class ScrollSyncListener implements AbsListView.OnScrollListener {

    /**
     * Collects settings for the private constructor; setters return the builder so calls chain,
     * and each build() call gives a new listener with its own offsets.
     */
    public static class Builder {

        /**
         * 要移动的头视图
         */
        private View headerView = null;

        /**
         * 要移动的头视图移动的Y轴范围
         */
        private int headerRange = 0;

        /**
         * 要移动的尾部试图
         */
        private View footerView = null;

        /**
         * 要移动的尾部试图移动的Y轴范围
         */
        private int footerRange = 0;

        /**
         * When false, onScrollStateChanged only forwards the event and never snaps.
         */
        private boolean snapEnabled = false;

        /**
         * 模式
         */
        private final int mode;

        /**
         * mode picks the branch in both callbacks; a value other than 0, 1 or 2 makes the listener
         * only forward events to the added listeners.
         */
        public Builder(int mode) {
            this.mode=mode;
        }

        public Builder setFooterView(View footerView) {
            this.footerView=footerView;

            return this;
        }

        public Builder setFooterRange(int footerRange) {
            this.footerRange=footerRange;

            return this;
        }

        /**
         * Fields are read once here, so builder changes made after build() don't reach the
         * listener.
         */
        public ScrollSyncListener build(){
            return new ScrollSyncListener(this);
        }
    }

    /**
     * 最后滚动的位置
     */
    private int lastScrollY = 0;
    /**
     * 头部偏移量
     */
    private int headerOffset = 0;

    /**
     * 尾部偏移量
     */
    private int footerOffset = 0;

    /**
     * TOP_ONLY = 0;FOOTER_ONLY = 1;TOP_AND_FOOTER = 2;
     */
    private final int mode;

    private final boolean snapEnabled;

    private View headerView;

    private int headerRange;

    private View footerView;

    private int footerRange;

    /**
     * Called in insertion order before this class's own logic; a listener added twice is called
     * twice.
     */
    private List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<>();

    private ScrollSyncListener(Builder builder){
        mode=builder.mode;
        headerView=builder.headerView;
        headerRange=builder.headerRange;
        footerView=builder.footerView;
        footerRange=builder.footerRange;
        snapEnabled=builder.snapEnabled;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener l : scrollListeners) {
            l.onScrollStateChanged(view, scrollState);
        }
        // Snapping runs only when the list comes to rest, so offsets built up during a fling are
        // judged once, at the end.
        if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& snapEnabled){
            int headerHide= -headerRange/2;
            // Half of each range is the threshold between snapping back and snapping to the end;
            // footerRange 100 gives footerHide 50, and integer division rounds toward zero.
            int footerHide=footerRange/2;
            ObjectAnimator animator=null;
            switch (mode){
                case 0:
                    if(headerView!=null){
                        if(-headerOffset>0&&-headerOffset<headerHide){
                            animator= ObjectAnimator.ofFloat(headerView,"translationY",headerView.getTranslationY());
                            animator.setDuration(100);
                            animator.start();
                            headerOffset = 0;
                        }else if(-headerOffset<-headerRange&&-headerOffset>=headerHide){
                            animator= ObjectAnimator.ofFloat(headerView,"translationY",headerView.getTranslationY(),headerRange);
                            animator.setDuration(100);
                            animator.start();
                            headerOffset = headerRange;
                        }
                    }
                    break;
                case 1:
                    if(footerView!=null){
                        // With footerRange 100, footerOffset -30 means 30 px hidden, above 0 and
                        // below 50, so the stored offset returns to 0; footerOffset -70 fails this
                        // test and takes the next branch.
                        if(-footerOffset>0&&-footerOffset<footerHide){
                            animator=ObjectAnimator.ofFloat(footerView,"translationY",footerView.getTranslationY());
                            animator.setDuration(100);
                            animator.start();
                            footerOffset = 0;
                        }else if(-footerOffset<footerRange&&-footerOffset>=footerHide){
                            animator=ObjectAnimator.ofFloat(footerView,"translationY",footerView.getTranslationY(),footerRange);
                            animator.setDuration(100);
                            animator.start();
                            footerOffset = -footerRange;
                        }
                    }
                    break;
                case 2:
                    // Mode 2 snaps neither view unless both are set; each view is then judged on
                    // its own.
                    if(headerView!=null&&footerView!=null){
                        if(-headerOffset>0&&-headerOffset<headerHide){
                            animator= ObjectAnimator.ofFloat(headerView,"translationY",headerView.getTranslationY());
                            animator.setDuration(100);
                            animator.start();
                            headerOffset = 0;
                        }else if(-headerOffset<-headerRange&&-headerOffset>=headerHide){
                            animator= ObjectAnimator.ofFloat(headerView,"translationY",headerView.getTranslationY(),headerRange);
                            animator.setDuration(100);
                            animator.start();
                            headerOffset = headerRange;
                        }
                        if(-footerOffset>0&&-footerOffset<footerHide){
                            animator=ObjectAnimator.ofFloat(footerView,"translationY",footerView.getTranslationY());
                            animator.setDuration(100);
                            animator.start();
                            footerOffset = 0;
                        }else if(-footerOffset<footerRange&&-footerOffset>=footerHide){
                            animator=ObjectAnimator.ofFloat(footerView,"translationY",footerView.getTranslationY(),footerRange);
                            animator.setDuration(100);
                            animator.start();
                            footerOffset = -footerRange;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        for (AbsListView.OnScrollListener l : scrollListeners) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // diff is positive when this scroll distance shrinks since the last call and negative when
        // it grows.
        int scrollY =  ScrollUtils.getScrollY(view);

        //滚动的距离
        int diff = lastScrollY - scrollY;
        // A zero delta changes no offset, but lastScrollY is still refreshed below.
        if (diff != 0) {
            //往上（下）滚动
            switch (mode){
                case 0:
                    // Returning here skips the final assignment, so lastScrollY keeps its old
                    // value while the needed view is missing.
                    if(headerView==null)
                        return;
                    if (diff < 0) {
                        // Unlike the footer, the header offset is bounded by headerRange as stored
                        // and is written to translationY without negation.
                        headerOffset=Math.max(headerOffset+diff,headerRange);
                    } else {
                        headerOffset=Math.min(Math.max(headerOffset+diff, headerRange),0);
                    }
                    headerView.setTranslationY(headerOffset);

                    break;
                case 1:
                    if(footerView==null)
                        return;
                    // Trace with footerRange 100 from 0: 30 px further gives diff -30 and
                    // footerOffset -30; another 100 px gives max(-130, -100) = -100; 40 px back
                    // gives min(max(-60, -100), 0) = -60.
                    if (diff < 0) {
                        footerOffset=Math.max(footerOffset+diff, -footerRange);
                    } else {
                        footerOffset=Math.min(Math.max(footerOffset+diff,-footerRange),0);
                    }
                    // footerOffset lies between -footerRange and 0, so negating it gives a
                    // downward translation; -60 moves the footer 60 px down.
                    footerView.setTranslationY(-footerOffset);

                    break;
                case 2:
                    if(headerView==null||footerView==null)
                        return;
                    // Both views take the same diff, each clamped against its own range as in
                    // modes 0 and 1.
                    if (diff < 0) {
                        headerOffset=Math.max(headerOffset+diff,headerRange);
                        footerOffset=Math.max(footerOffset+diff, -footerRange);
                    } else {
                        headerOffset=Math.min(Math.max(headerOffset+diff,headerRange),0);
                        footerOffset=Math.min(Math.max(footerOffset+diff,-footerRange),0);
                    }
                    headerView.setTranslationY(headerOffset);
                    footerView.setTranslationY(-footerOffset);

                    break;
            }
        }
        // Stored after each handled callback so the next onScroll measures only new movement.
        lastScrollY=scrollY;
    }

    public void addScrollListener(AbsListView.OnScrollListener listener){
        scrollListeners.add(listener);
    }

    /**
     * Takes effect on the next onScroll clamp and the next snap threshold.
     */
    public void setFooterRange(int footerRange){
        this.footerRange=footerRange;
    }

    /**
     * 恢复偏移量
     */
    public void reset(){
        // Null checks allow a reset when only one view is configured; only the translations are
        // zeroed here before ScrollUtils.reset() runs.
        if(footerView!=null)
            footerView.setTranslationY(0);
        if(headerView!=null)
            headerView.setTranslationY(0);
        ScrollUtils.reset();
    }
}
