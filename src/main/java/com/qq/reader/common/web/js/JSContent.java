/*
 * Keeps the activity given at construction for the page calls made through this interface.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;

/** The web page's access to the app's content ("JSContent"). Bound to a page through JsBridge. */
public class JSContent {
    protected final Activity mActivity;

    public JSContent(Activity activity) {
        mActivity = activity;
    }
}
