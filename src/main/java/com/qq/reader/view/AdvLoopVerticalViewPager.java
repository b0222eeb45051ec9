/*
 * Makes a horizontal ViewPager work vertically in two halves. A page transformer moves each page
 * up and down instead of sideways, and touch events have x and y swapped so the pager's horizontal
 * drag logic follows vertical swipes. Auto-scroll is a single delayed runnable that advances one
 * page and wraps to the first. It does not repost itself, so startAutoScroll must be called again
 * after each turn.
 */
package com.qq.reader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose pages move up and down and that turns to the next page by itself every
 * interval (startAutoScroll); a touch stops the turning until it is started again.
 */
public class AdvLoopVerticalViewPager extends ViewPager {
    private long intervalTime = 3000;
    private boolean autoScroll;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Does nothing once stopped, without an adapter, or with a single page. From the last
            // of 4 pages (index 3) it wraps to (3+1) % 4 = 0.
            if (autoScroll && getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
        }
    };

    public AdvLoopVerticalViewPager(Context context) {
        this(context, null);
    }

    public AdvLoopVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // undo the sideways move and slide the page vertically instead
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    /** Turns to the next page after the interval (again after each turn that calls this). */
    public void startAutoScroll() {
        autoScroll = true;
        // Removing the pending turn first keeps at most one queued, and the interval restarts on
        // each call.
        removeCallbacks(next);
        postDelayed(next, intervalTime);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending turn so it does not run on a detached view.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    /** Swaps the touch's x and y so that a vertical swipe pages. */
    private MotionEvent swapXY(MotionEvent ev) {
        float w = getWidth();
        float h = getHeight();
        if (w > 0 && h > 0) {
            // Maps each coordinate proportionally onto the other axis, changing the event in
            // place. In a 1080×1920 view, a touch at (0, 480) becomes (480/1920×1080, 0) = (270,
            // 0). The swap is skipped while the view has no size, which avoids dividing by zero.
            ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time gives back the original coordinates, because the mapping is its
        // own inverse, so a child that gets the event when interception declines sees the real
        // position.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch stops auto-scroll; nothing here restarts it when the finger lifts.
            stopAutoScroll();
        }
        return super.onTouchEvent(swapXY(ev));
    }
}
