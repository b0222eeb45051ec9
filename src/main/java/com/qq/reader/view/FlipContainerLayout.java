/*
 * Stacks the reading page, at index 0, and an optional end page anchored to the right edge in one
 * FrameLayout. openFlip and closeFlip switch between STATE_CONTENT and STATE_RIGHT_OPEN, showing
 * or hiding the end page and calling the FlipListener inherited from FlipLayout in a fixed order.
 * onInterceptTouchEvent leaves touches on the open end page to its children, and takes the others
 * from the page when the TapListener reports taps disabled.
 */
package com.qq.reader.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** The reader's root: the reading page as its content, and the end page that flips in over it. */
public class FlipContainerLayout extends FlipLayout {
    private FlipContentProvider provider;
    private boolean sideFlip;
    private boolean rightViewFlipEnabled;
    /** The reading page shows (STATE_CONTENT) or the right view (the end page) is open. */
    public static final int STATE_CONTENT = 101;
    public static final int STATE_RIGHT_OPEN = 102;
    private int state = STATE_CONTENT;
    private View rightView;
    /**
     * Width given to the right view's layout params when it is added. Until setRightSize is called
     * it fills the whole width.
     */
    private int rightSize = ViewGroup.LayoutParams.MATCH_PARENT;

    public FlipContainerLayout(Context context) {
        super(context);
    }

    /** Supplies the content view and tells whether flipping is allowed now. */
    public interface FlipContentProvider {
        View getContentView();

        boolean isRightViewOpen();

        boolean canFlip();
    }

    public void setCurrentView(FlipContentProvider provider) {
        this.provider = provider;
        View content = provider.getContentView();
        // Added only when it has no parent, and at index 0 so it stays under the right view. A
        // content view that already sits in this or another layout is not added again.
        if (content.getParent() == null) {
            addView(content, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setIsSideFlip(boolean sideFlip) {
        this.sideFlip = sideFlip;
    }

    public void setRightViewFilpEnable(boolean enable) {
        this.rightViewFlipEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // taps do not reach the content while the end page is open
        if (state == STATE_RIGHT_OPEN && rightView != null
                && ev.getX() >= rightView.getLeft() && ev.getX() < rightView.getRight()
                && ev.getY() >= rightView.getTop() && ev.getY() < rightView.getBottom()) {
            return false;
        }
        // Outside the open end page, the gesture is taken from the children only when a tap
        // listener says taps are off. With no tap listener nothing is intercepted.
        return tapListener != null && !tapListener.isTapEnabled();
    }

    public int getCurrentState() {
        return state;
    }

    /** The view that flips in from the right over the page (the end page); hidden until opened. */
    public void setRightView(View view) {
        // The previous right view is removed first, so at most one right view is ever in this
        // layout.
        if (rightView != null) {
            removeView(rightView);
        }
        rightView = view;
        if (view != null) {
            // The view is detached from any current parent, since adding a view that still has a
            // parent throws.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Visibility follows the current state, so a view swapped in while the end page is
            // open shows at once.
            view.setVisibility(state == STATE_RIGHT_OPEN ? VISIBLE : GONE);
            // Added after the content, so it is drawn above it; Gravity.END pins it to the right
            // edge at rightSize wide.
            addView(view, new LayoutParams(rightSize, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.END));
        }
    }

    /** The width of the right view in pixels. */
    public void setRightSize(int width) {
        rightSize = width;
        if (rightView != null) {
            // The view was added here with layout params, so this is not null.
            ViewGroup.LayoutParams lp = rightView.getLayoutParams();
            lp.width = width;
            rightView.setLayoutParams(lp);
        }
    }

    /** Opens the right view (the end page) over the reading page, as a finished flip does. */
    public void openFlip() {
        // Does nothing when the end page is already open or none is set, so the listener calls
        // below fire once per opening.
        if (state == STATE_RIGHT_OPEN || rightView == null) {
            return;
        }
        if (flipListener != null) {
            // The listener hears, in order: prepare before the view shows, then shown, then open.
            flipListener.onRightViewPrepare();
        }
        state = STATE_RIGHT_OPEN;
        rightView.setVisibility(VISIBLE);
        if (flipListener != null) {
            flipListener.onRightViewShown();
            flipListener.onRightViewOpen();
        }
    }

    /** Closes the right view, back to the reading page. */
    public void closeFlip() {
        // Closing when already on the reading page does nothing and calls no listener.
        if (state == STATE_CONTENT) {
            return;
        }
        state = STATE_CONTENT;
        if (rightView != null) {
            rightView.setVisibility(GONE);
        }
        if (flipListener != null) {
            flipListener.onRightViewHidden();
        }
    }

    /** A page of the content was turned: the reading page shows, the right view closes. */
    public void onPageTurned() {
        // Any page turn closes the end page, through the same guard as closeFlip.
        closeFlip();
    }
}
