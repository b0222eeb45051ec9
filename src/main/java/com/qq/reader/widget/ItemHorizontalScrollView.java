/*
 * Keeps a horizontal scroller and a shared ScrollLocation in step. Every scroll change writes the
 * new left offset into the location, and scrollToLocation later restores that offset, so a row
 * that gets the same location again resumes where it was left.
 */
package com.qq.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.qq.reader.module.feed.bean.ScrollLocation;

/**
 * A horizontal scroller that writes its offset into a {@link ScrollLocation} as it scrolls and can
 * go back to the offset that location holds.
 */
public class ItemHorizontalScrollView extends HorizontalScrollView {
    private ScrollLocation mLocation;

    public ItemHorizontalScrollView(Context context) {
        super(context);
    }

    public ItemHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null location stops both recording and restoring.
     */
    public void setLocation(ScrollLocation location) {
        mLocation = location;
    }

    /** Scrolls to the kept offset (once laid out, so the content's width is known). */
    public void scrollToLocation() {
        if (mLocation == null) {
            return;
        }
        // Read now, before posting: layout may scroll the view first, and onScrollChanged would
        // then overwrite the location's x before the posted scroll runs.
        final int x = mLocation.x;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(x, 0);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mLocation != null) {
            mLocation.x = l;
        }
    }
}
