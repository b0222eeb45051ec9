/*
 * onError receives the failed HttpResult, whose code may be negative when no HTTP status came
 * back.
 */
package com.ixlefen.ywlogin.network;

/** Listener of an asynchronous request task; the plain calls come on the main thread. */
public interface RequestListener {
    void onStart();

    void onStartInBackground();

    void onSuccessInBackground(HttpResult result);

    void onSuccess(HttpResult result);

    void onError(HttpResult result);
}
