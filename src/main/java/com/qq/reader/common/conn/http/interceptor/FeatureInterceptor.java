/*
 * OkHttp interceptor that reads FeatureSwitch.features on every request. When the value is
 * non-empty, it is set as the "feature" header, replacing any earlier value.
 */
package com.qq.reader.common.conn.http.interceptor;

import com.qq.reader.common.feature.FeatureSwitch;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Puts the features turned on for this install into the "feature" header.
 */
public class FeatureInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String features = FeatureSwitch.features;
        // Null or empty features send the request on unchanged.
        if (features == null || features.isEmpty()) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().header("feature", features).build());
    }
}
