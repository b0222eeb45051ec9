/*
 * Splits sideways drags between the card list and its parent. On touch down the list claims the
 * gesture. On each move it keeps the gesture only while it can still scroll in the drag's
 * direction, and otherwise lets the parent turn the page.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The end page's horizontal card list. The end page sits in the reader's page flipper, which
 * turns pages on a sideways drag: while the list can still scroll, it keeps the drag for itself.
 */
public class EndPageRecyclerView extends RecyclerView {
    private float downX;

    public EndPageRecyclerView(Context context) {
        super(context);
    }

    public EndPageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // The gesture is claimed at once, so the parent cannot take it before a move shows
                // its direction.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // dragging left scrolls towards the end (+1), dragging right towards the start (-1)
                int direction = ev.getX() < downX ? 1 : -1;
                // Down at x 300 and a move to 250 give direction 1; at the list's end
                // canScrollHorizontally(1) is false, so the parent may intercept and flip the
                // page.
                getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(direction));
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
