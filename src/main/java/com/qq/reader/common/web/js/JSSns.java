/*
 * Keeps the activity given at construction for page calls through this interface.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;

/** The web page's community functions ("JSSns"). Bound to a page through JsBridge. */
public class JSSns {
    protected final Activity mActivity;

    public JSSns(Activity activity) {
        mActivity = activity;
    }
}
