/*
 * Base layout that only stores one FlipListener and one TapListener. Subclasses such as
 * FlipContainerLayout read them through the protected fields. Setting either again replaces the
 * old one, and null clears it, so callers here check for null before each call.
 */
package com.qq.reader.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A layout that can pull a view in from the right over its content (the reader's end page); tells
 * its listener how the pull goes and asks whether taps reach the content.
 */
public class FlipLayout extends FrameLayout {
    /**
     * Protected so subclasses can call it directly; it may be null.
     */
    protected FlipListener flipListener;
    protected TapListener tapListener;

    public FlipLayout(Context context) {
        super(context);
    }

    public void setFlipListener(FlipListener l) {
        this.flipListener = l;
    }

    public void setOnTapListener(TapListener l) {
        this.tapListener = l;
    }

    public interface FlipListener {
        void onRightViewShown();

        void onRightViewOpen();

        void onRightViewPrepare();

        void onFlipFinish();

        void onFlipStart();

        void onRightViewHidden();

        void onFlipProgress(float progress);

        void onFlipBackProgress(float progress);

        void onFlipSettle(float progress);
    }

    public interface TapListener {
        boolean isTapEnabled();
    }
}
