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
        return tapListener != null && !tapListener.isTapEnabled();
    }
}
