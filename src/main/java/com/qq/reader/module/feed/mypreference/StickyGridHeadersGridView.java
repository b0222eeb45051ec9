/*
 * A GridView subclass that adds only a header-stickiness flag, set through setAreHeadersSticky.
 * All measuring, layout and scrolling are GridView's own, so it lays out as an ordinary grid.
 */
package com.qq.reader.module.feed.mypreference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid whose items may sit under headers that stick to its top while scrolling. The store's
 * grids show no headers (their adapters have none), so it lays out as a plain grid.
 */
public class StickyGridHeadersGridView extends GridView {
    /**
     * Starts true until setAreHeadersSticky changes it.
     */
    private boolean mHeadersSticky = true;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAreHeadersSticky(boolean sticky) {
        mHeadersSticky = sticky;
    }
}
