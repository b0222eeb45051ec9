/*
 * Each call makes a new task object, so no state is shared between requests, and the call waits
 * until the answer is in.
 */
package com.ixlefen.ywlogin.network;

import android.content.ContentValues;

/** Synchronous form POST and GET for {@link com.ixlefen.ywlogin.login.LoginApi}'s worker threads. */
public class HttpRequest {

    public HttpResult post(String url, ContentValues params) {
        return new PostRequestTask().requestPost(url, params);
    }

    public HttpResult get(String url) {
        return new GetRequestTask(url).requestGet(url);
    }
}
