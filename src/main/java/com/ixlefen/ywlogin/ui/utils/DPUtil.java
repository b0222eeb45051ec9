/*
 * Converts dp to pixels at the system density, rounding: 3 dp at 1.5 gives 4.5 + 0.5, so 5.
 */
package com.ixlefen.ywlogin.ui.utils;

import android.content.res.Resources;

public class DPUtil {
    /** Density-independent pixels to pixels at the screen's density, rounded. */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
