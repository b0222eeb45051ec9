/*
 * Touch handling is split in two. onInterceptTouchEvent decides, past the touch slop, whether a
 * vertical drag belongs to the layout. onTouchEvent then turns moves into scrollBy and the release
 * into a Scroller fling, which computeScroll advances frame by frame. Every position passes
 * through scrollTo, which clamps it to the range 0 to getMaxScrollY, and onScrollChanged reports
 * it to the listeners.
 */
package com.qq.reader.view.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical layout whose first child is a header that scrolls away: the layout itself scrolls
 * from 0 to maxScrollY (the header's height unless set), after which the content below (the
 * tabs and their pager, which gets the layout's full height) takes the drag. Pulling down scrolls
 * the layout back only once the content can't scroll up any more (the CanScrollDelegate).
 */
public class ScrollableLayout extends LinearLayout {
    private final List<ScrollListener> scrollListeners = new ArrayList<>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int maxVelocity;
    private CanScrollDelegate canScrollDelegate;
    private FlingOverListener flingOverListener;
    /**
     * -1 means unset: the first measure fills it from the header's height, and getMaxScrollY reads
     * it as 0 until then.
     */
    private int maxScrollY = -1;
    private float lastY;
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private long flingStart;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        maxVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public void addOnScrollListener(ScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setCanScrollVerticallyDelegate(CanScrollDelegate delegate) {
        canScrollDelegate = delegate;
    }

    public void setOnFlingOverListener(FlingOverListener listener) {
        flingOverListener = listener;
    }

    public int getMaxScrollY() {
        return Math.max(0, maxScrollY);
    }

    public void setMaxScrollY(int maxScrollY) {
        // Negative values become 0. A value set here stays, since onMeasure fills only an unset
        // -1. The current scroll is pulled back if it is past the new limit.
        this.maxScrollY = Math.max(0, maxScrollY);
        if (getScrollY() > this.maxScrollY) {
            scrollTo(0, this.maxScrollY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures every child at its natural height, which gives the header height
        // and the middle children's heights used below.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (getChildCount() > 0 && maxScrollY < 0) {
            maxScrollY = getChildAt(0).getMeasuredHeight();
        }
        // the content under the header gets the whole height, so it fills the screen once the header is gone
        int content = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the last child is remeasured, to the layout height minus the children between
            // the header and it. For example, with height 1920, header 600 and tabs 120, the pager
            // gets 1800. The children then total 2520, and the layout scrolls exactly the header's
            // 600.
            if (i == getChildCount() - 1) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, height - content), MeasureSpec.EXACTLY));
            } else {
                content += child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    private boolean contentCanScrollUp() {
        return canScrollDelegate != null && canScrollDelegate.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so the slop applies to the whole gesture, not to
                // one move.
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    boolean up = dy < 0;
                    // An upward drag is taken while the header is still partly shown. A downward
                    // drag is taken only once the layout is scrolled and the content is at its
                    // top, so a scrolled list scrolls back first.
                    if ((up && getScrollY() < getMaxScrollY()) || (!up && getScrollY() > 0 && !contentCanScrollUp())) {
                        dragging = true;
                        // Restarts the delta here, so the first scroll does not jump by the slop
                        // distance.
                        lastY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        // Once true, it stays true until release, so the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive delta, which scrolls the header away;
                // scrollTo clamps the result.
                int dy = (int) (lastY - ev.getY());
                lastY = ev.getY();
                scrollBy(0, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                // Negated because the tracker reports finger velocity and the scroll runs the
                // other way. The value is capped at the system's maximum fling velocity.
                int vy = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                if (Math.abs(vy) > 0) {
                    flingStart = System.currentTimeMillis();
                    scroller.fling(0, getScrollY(), 0, vy, 0, 0, 0, getMaxScrollY());
                    postInvalidateOnAnimation();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // For example, with a limit of 600, y 800 becomes 600 and y -50 becomes 0. x is always 0.
        int clamped = Math.max(0, Math.min(y, getMaxScrollY()));
        super.scrollTo(0, clamped);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ScrollListener listener : scrollListeners) {
            // Listeners get the limit as both the second and third arguments.
            listener.onScroll(t, getMaxScrollY(), getMaxScrollY());
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            // && binds tighter than ||, so the fling ends when the Scroller is done, or when both
            // the current and the final y have reached the limit.
            if (scroller.isFinished() || getScrollY() >= getMaxScrollY() && scroller.getFinalY() >= getMaxScrollY()) {
                // Reported only when the fling ended at the limit, with the Scroller's remaining
                // velocity and the time since flingStart.
                if (flingOverListener != null && getScrollY() >= getMaxScrollY()) {
                    flingOverListener.onFlingOver((int) scroller.getCurrVelocity(), System.currentTimeMillis() - flingStart);
                }
                scroller.abortAnimation();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }
}
