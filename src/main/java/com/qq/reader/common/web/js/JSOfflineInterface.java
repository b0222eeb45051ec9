/*
 * Holds the activity, handler and page name, all fixed at construction and open to subclasses as
 * protected fields.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;
import android.os.Handler;

/** The page's client interface ("mclient"): its calls reach the page's handler under pageName. */
public class JSOfflineInterface {
    protected final Activity mActivity;
    protected final Handler mHandler;
    protected final String mPageName;

    public JSOfflineInterface(Activity activity, Handler handler, String pageName) {
        mActivity = activity;
        mHandler = handler;
        mPageName = pageName;
    }
}
