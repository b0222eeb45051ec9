/*
 * A host-app hook, called for each request to sign it and to record the server's clock offset.
 */
package com.ixlefen.ywlogin.login;

import android.content.ContentValues;

import okhttp3.Request;

/** Optional signer the host app sets on {@link LoginApi}; sees each request before it goes out. */
public interface ParamsSignCallback {
    /**
     * isPost tells whether builder holds a POST; params are the values being sent.
     */
    void signParams(boolean isPost, Request.Builder builder, String url, ContentValues params);

    /** Server time minus device time, in milliseconds, from the answer's Date header. */
    void saveServerTimeOffset(long offset);
}
