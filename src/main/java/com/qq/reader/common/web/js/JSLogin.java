/*
 * Keeps the activity plus a reload listener and a next task, which can be set or replaced at any
 * time. toLogin, callable from the page, only starts the login screen through LoginManager with
 * the activity.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.view.web.LoginReloadListener;

/**
 * The page's login ("readerlogin"): after a login the page (the listener) reloads, and the next
 * task runs.
 */
public class JSLogin {
    protected final Activity mActivity;
    /**
     * Null until setLoginListener is called; a later call replaces it.
     */
    protected LoginReloadListener mLoginListener;
    protected LoginCallback mNextLoginTask;

    public JSLogin(Activity activity) {
        mActivity = activity;
    }

    public void setLoginListener(LoginReloadListener listener) {
        mLoginListener = listener;
    }

    public void setNextLoginTask(LoginCallback task) {
        mNextLoginTask = task;
    }

    /** Opens the login screen. */
    @JavascriptInterface
    public void toLogin() {
        com.qq.reader.common.login.LoginManager.startLogin(mActivity);
    }
}
