/*
 * Turns the common request parameters into either a header map or an encoded query string. Both go
 * through getCommonParamMap, which builds a fresh set on each call through a private
 * CommonParamsThread subclass and drops null values.
 */
package com.qq.reader.appconfig;

import android.content.Context;

import com.qq.reader.cservice.CommonParamsThread;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters every request to the backend carries (device, version, login), as
 * {@link CommonParamsThread} builds them: as a map for request headers, or as a query string.
 */
public class UrlParams {

    /** The common parameters; unset ones are left out. */
    public static Map<String, String> getCommonParamMap() {
        // LinkedHashMap keeps the entries in the order the built map yields them.
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> param : new Builder().build().entrySet()) {
            if (param.getValue() != null) {
                out.put(param.getKey(), param.getValue());
            }
        }
        return out;
    }

    /** The common parameters as "k=v&k2=v2", URL-encoded. */
    public static String getCommonParams(Context context) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : getCommonParamMap().entrySet()) {
            // The separator goes before every pair except the first, so the string never starts or
            // ends with '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Only values are encoded, and keys are appended as they are. For example, URLEncoder
            // turns "a b" into "a+b".
            sb.append(param.getKey()).append('=').append(encode(param.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static final class Builder extends CommonParamsThread {
        Map<String, String> build() {
            buildCommonParams();
            return params;
        }
    }
}
