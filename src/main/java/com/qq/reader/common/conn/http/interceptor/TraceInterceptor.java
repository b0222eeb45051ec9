/*
 * OkHttp interceptor that times the rest of the chain for each request and logs the result under
 * the "OKHTTP" tag.
 */
package com.qq.reader.common.conn.http.interceptor;

import com.qq.reader.common.monitor.Logger2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request: method, URL, status and the time it took.
 */
public class TraceInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The measured time covers everything later in the chain, including the network exchange.
        long start = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            Logger2.log("OKHTTP", request.method() + " " + request.url() + " -> " + response.code()
                    + " in " + (System.currentTimeMillis() - start) + " ms");
            return response;
        } catch (IOException e) {
            Logger2.error("OKHTTP", request.method() + " " + request.url() + " failed: " + e);
            // Rethrown after logging so the caller still sees the failure.
            throw e;
        }
    }
}
