/*
 * Overrides both startScroll forms so every scroll lasts DURATION, including the one that would
 * otherwise get the default duration.
 */
package com.qq.reader.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** A pager's scroller that takes a fixed, slower time for each page turn. */
public class ViewPagerScroller extends Scroller {
    /**
     * In milliseconds; any duration the pager asks for is ignored.
     */
    private static final int DURATION = 500;

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
