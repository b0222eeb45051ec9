/*
 * Lets one listener veto the pager's interception of swipes and hear when a touch gesture on the
 * pager ends. It also treats the IllegalArgumentException that ViewPager can throw while
 * intercepting as "don't intercept".
 */
package com.qq.reader.module.bookstore.qweb;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the tabbed screens. A page may hold views that scroll sideways themselves (ads,
 * banners): the intercept listener decides whether the pager takes a swipe; when a gesture the
 * pager took ends, it hears onInterceptEnd.
 */
public class WebAdViewPager extends ViewPager {

    public interface OnInterceptListener {
        boolean shouldIntercept();

        void onInterceptEnd();
    }

    private OnInterceptListener interceptListener;

    public WebAdViewPager(Context context) {
        super(context);
    }

    public WebAdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Readies the pager once its adapter is set (starts at the first page). */
    public void init() {
        // Moves back to page 0 only when the current index is past the adapter's count; an index
        // in range is kept, and a missing or empty adapter is left alone.
        if (getAdapter() != null && getAdapter().getCount() > 0 && getCurrentItem() >= getAdapter().getCount()) {
            setCurrentItem(0);
        }
    }

    public void setShouldIntercept(OnInterceptListener listener) {
        interceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no listener the pager intercepts as a plain ViewPager does; a listener that returns
        // false leaves every event to the children.
        if (interceptListener != null && !interceptListener.shouldIntercept()) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false; // a pointer index lost by a child's gesture
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The base handles the event first, so the listener hears the end after the pager has
        // processed the lift or cancel.
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Any up or cancel that reaches the pager's own touch handling counts, including gestures
        // that began on the pager itself.
        if (interceptListener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            interceptListener.onInterceptEnd();
        }
        return handled;
    }
}
