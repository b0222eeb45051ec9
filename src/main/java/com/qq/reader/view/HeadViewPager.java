/*
 * Runs a single Runnable on the main thread's Handler. Each run turns to the next page, wrapping
 * to the first, and posts itself again INTERVAL_MS later. startAutoScroll clears any pending run
 * before posting, so only one chain ever runs. stopAutoScroll and detaching from the window clear
 * the flag and the pending run.
 */
package com.qq.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A banner pager that turns to its next page every few seconds while auto scroll is on.
 */
public class HeadViewPager extends ViewPager {
    private static final long INTERVAL_MS = 4000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAutoScroll;
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // With fewer than two pages, no adapter or auto scroll off, the run returns without
            // reposting, which ends the chain until startAutoScroll.
            if (!mAutoScroll || getAdapter() == null || getAdapter().getCount() < 2) {
                return;
            }
            // Wraps with modulo: with 3 pages, page 2 goes to 0.
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    public HeadViewPager(Context context) {
        super(context);
    }

    public HeadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Pending runs are removed first, so calling start twice does not double the speed.
        mHandler.removeCallbacks(mNext);
        mAutoScroll = true;
        mHandler.postDelayed(mNext, INTERVAL_MS);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mNext);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain so the Handler no longer posts to a view that is off the window.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
