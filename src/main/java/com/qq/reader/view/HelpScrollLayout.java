/*
 * Handles every touch itself, never passing one to its children. On the finger lift it compares
 * the move with the down point: a mostly sideways move beyond the touch slop reports onScrollEnd,
 * and anything else reports onTouch with the lift point. release clears the listener, after which
 * touches are still consumed but nothing is reported.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The reader's help overlay, shown over the page on the first read: a tap reports where it fell
 * (the reader closes the overlay), a sideways swipe reports that the help was scrolled through.
 */
public class HelpScrollLayout extends FrameLayout {
    public interface OnHelpScrollListener {
        void onScrollEnd();

        void onTouch(View v, float x, float y);
    }

    private OnHelpScrollListener listener;
    private float downX;
    private float downY;
    /**
     * The system's scaled touch slop in pixels; smaller moves count as taps.
     */
    private final int touchSlop;

    public HelpScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnHelpScrollListener(OnHelpScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on the down event is needed to receive the rest of the gesture,
                // including the lift.
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    float dx = event.getX() - downX;
                    // With a slop of 24 px, a lift 60 px right and 10 px down counts as a swipe. A
                    // lift 10 px right counts as a tap at the lift point.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                        listener.onScrollEnd();
                    } else {
                        listener.onTouch(this, event.getX(), event.getY());
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** Drops the listener once the overlay is closed. */
    public void release() {
        listener = null;
    }
}
