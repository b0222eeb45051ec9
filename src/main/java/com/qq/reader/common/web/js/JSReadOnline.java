/*
 * Keeps the activity given at construction for the page calls made through this interface.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;

/** The web page's way into the reader ("readonline"). Bound to a page through JsBridge. */
public class JSReadOnline {
    protected final Activity mActivity;

    public JSReadOnline(Activity activity) {
        mActivity = activity;
    }
}
