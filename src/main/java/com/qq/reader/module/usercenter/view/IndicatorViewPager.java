/*
 * A ViewPager that, when built from XML, draws pages lying in its padding instead of clipping
 * them.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of the level line: its padding shows the neighbouring nodes beside the current one. */
public class IndicatorViewPager extends ViewPager {
    public IndicatorViewPager(Context context) {
        super(context);
    }

    public IndicatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this XML constructor turns clipping off; a pager made with the Context constructor
        // still clips to its padding.
        setClipToPadding(false);
    }
}
