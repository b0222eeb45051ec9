/*
 * Sends ContentValues as a signed, form-encoded POST and reports the HttpResult to a
 * RequestListener. It uses the same background request and main-thread delivery flow as the GET
 * task. The differences are that cancel is empty, and that onStart is posted only when a listener
 * exists.
 */
package com.ixlefen.ywlogin.network;

import android.content.ContentValues;

import com.ixlefen.ywlogin.Logger2;
import com.ixlefen.ywlogin.login.LoginApi;
import com.ixlefen.ywlogin.login.ParamsSignCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequestTask implements HttpUtil.HttpCallback, Runnable {

    /**
     * When null, an empty form body is sent.
     */
    private ContentValues params;
    private String url;
    private RequestListener callback;

    public PostRequestTask() {
    }

    public PostRequestTask(String url, ContentValues params, RequestListener callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Logs each key and value, then adds them with addEncoded, so they go out exactly as given
     * with no further percent-encoding. Null values become empty strings, so {"a": null} is sent
     * as "a=".
     */
    public HttpResult requestPost(String url, ContentValues params) {
        HttpResult result;
        Logger2.log("url=" + url);
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.valueSet()) {
                Logger2.log("key=" + entry.getKey() + "  value=" + entry.getValue());
                if (entry.getValue() != null) {
                    builder.addEncoded(entry.getKey(), entry.getValue().toString());
                } else {
                    builder.addEncoded(entry.getKey(), "");
                }
            }
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(builder.build());
        // Headers and body are set before signing, so the signer (true marks a POST) sees the
        // finished builder and the raw params.
        HttpUtil.addCommonHeaders(requestBuilder);

        ParamsSignCallback callback = LoginApi.getInstance().getParamsSignCallback();
        if (callback != null) {
            callback.signParams(true, requestBuilder, url, params);
        }
        Request request = requestBuilder.build();
        try {
            result = HttpResponses.fromResponse(HttpUtil.client.newCall(request).execute());
        } catch (IOException e) {
            e.printStackTrace();
            // Mapped the same way as GET: IOExceptions through fromException, and any other
            // exception becomes -20001.
            result = HttpResponses.fromException(e);
        } catch (Exception e) {
            e.printStackTrace();
            result = new HttpResult(false, -20001);
        }
        return result;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void run() {
        if (callback != null) {
            HttpUtil.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // This runs on the worker thread, possibly before the posted onStart.
            callback.onStartInBackground();
        }
        final HttpResult result = requestPost(url, params);
        // With no callback, nothing is posted, so HttpUtil.removeTask is not reached for this
        // task.
        if (callback != null) {
            if (result.isSuccess()) {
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
                    // This runs on the main thread after onSuccess or onError.
                    HttpUtil.removeTask(PostRequestTask.this);
                }
            });
        }
    }
}
