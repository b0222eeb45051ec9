/*
 * Adds nothing to the support library's SwipeRefreshLayout; the two constructors let it be created
 * in code or inflated from a layout.
 */
package com.qq.reader.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-down-to-refresh container: the support library's, under the name the screens
 * use (its OnRefreshListener, setRefreshing and setProgressViewOffset).
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
