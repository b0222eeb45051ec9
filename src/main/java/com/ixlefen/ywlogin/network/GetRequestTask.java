/*
 * Runs one signed GET request and hands the HttpResult to a RequestListener. The listener gets
 * onStart, onSuccess and onError on the main thread through HttpUtil.mainHandler, and the
 * background hooks on the calling thread. run makes the request synchronously, so it has to run
 * off the main thread. cancel only clears the shared callback field, and every delivery step
 * checks that field again.
 */
package com.ixlefen.ywlogin.network;

import com.ixlefen.ywlogin.login.LoginApi;
import com.ixlefen.ywlogin.login.ParamsSignCallback;

import java.io.IOException;

import okhttp3.Request;

public class GetRequestTask implements HttpUtil.HttpCallback, Runnable {

    /**
     * This is null when the task is built with only a URL, or after cancel.
     */
    private RequestListener callback;
    private String url;


    public GetRequestTask(String url) {
        this.url = url;
    }

    public GetRequestTask(String url, RequestListener callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * Adds the common headers first, then lets the sign callback change the builder (false marks a
     * GET, with no params). IOExceptions are mapped by HttpResponses.fromException. Any other
     * exception, including the main-thread RuntimeException thrown by fromResponse, becomes
     * -20001.
     */
    public HttpResult requestGet(final String url) {
        HttpResult result;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        HttpUtil.addCommonHeaders(builder);

        ParamsSignCallback callback = LoginApi.getInstance().getParamsSignCallback();
        if (callback != null) {
            callback.signParams(false, builder, url, null);
        }

        Request request = builder.build();
        try {
            result = HttpResponses.fromResponse(HttpUtil.client.newCall(request).execute());
        } catch (IOException e) {
            e.printStackTrace();
            result = HttpResponses.fromException(e);
        } catch (Exception e) {
            e.printStackTrace();
            result = new HttpResult(false, -20001);
        }
        return result;
    }

    @Override
    public void cancel() {
        // The network call is not aborted. Results that are already posted see a null callback and
        // skip delivery.
        callback = null;
    }

    @Override
    public void run() {
        // This is posted rather than called directly, so onStart can run after
        // onStartInBackground.
        HttpUtil.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
        if (callback != null) {
            callback.onStartInBackground();
        }
        final HttpResult result = requestGet(this.url);
        // With no callback, nothing is posted, so HttpUtil.removeTask is not reached for this
        // task.
        if (callback != null) {
            if (result.isSuccess()) {
                // This runs on the worker thread before the main-thread onSuccess is posted.
                callback.onSuccessInBackground(result);
            }
            HttpUtil.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        if (result.isSuccess()) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result);
                        }
                    }
                    // This runs on the main thread after delivery, even if cancel cleared the
                    // callback in between.
                    HttpUtil.removeTask(GetRequestTask.this);
                }
            });
        }
    }
}
