/*
 * Keeps the activity given at construction for the page calls made through this interface.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;

/** The web page's way to a book's detail ("JSDetail"). Bound to a page through JsBridge. */
public class JSDetail {
    protected final Activity mActivity;

    public JSDetail(Activity activity) {
        mActivity = activity;
    }
}
