/*
 * Holds the dialog's handler, fixed at construction, and an optional callback that can be
 * replaced, or cleared with null, at any time.
 */
package com.qq.reader.common.web.js;

import android.os.Handler;

/**
 * The ad page's bridge ("JSAdv"): what the page asks goes to the dialog's handler, and the
 * callback (when set) hears it first.
 */
public class JSAdv {
    protected final Handler mHandler;
    protected Handler.Callback mCallback;

    public JSAdv(Handler handler) {
        mHandler = handler;
    }

    public void setCallback(Handler.Callback callback) {
        mCallback = callback;
    }
}
