/*
 * Keeps the activity given at construction for page calls through this interface.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;

/** The web page's toasts ("JSToast"). Bound to a page through JsBridge. */
public class JSToast {
    protected final Activity mActivity;

    public JSToast(Activity activity) {
        mActivity = activity;
    }
}
