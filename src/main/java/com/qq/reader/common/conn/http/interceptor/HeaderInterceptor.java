/*
 * OkHttp interceptor that fills in default headers on a copy of each request before passing it on.
 */
package com.qq.reader.common.conn.http.interceptor;

import com.qq.reader.common.config.AppConstants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the headers every request of the app carries: the client's version as User-Agent (unless
 * the request set one) and "Connection: Close" while {@link AppConstants#forceCloseConnection}.
 */
public class HeaderInterceptor implements Interceptor {
    static final String USER_AGENT = "fangtang_1.0.1.0888_android";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // A User-Agent set by the caller is kept; only a missing one gets the app's value.
        if (request.header("User-Agent") == null) {
            builder.header("User-Agent", USER_AGENT);
        }
        // The flag is read on every request, so flipping it affects the next request without
        // rebuilding the client.
        if (AppConstants.forceCloseConnection) {
            builder.header("Connection", "Close");
        }
        return chain.proceed(builder.build());
    }
}
