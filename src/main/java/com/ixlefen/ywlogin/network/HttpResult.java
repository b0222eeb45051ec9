/*
 * An immutable value: every field is final and set once in the constructor, and the body is parsed
 * only when getJson asks for it.
 */
package com.ixlefen.ywlogin.network;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The outcome of one request: whether it succeeded, the HTTP status (or a negative error code from
 * {@link HttpResponses#fromException}), where the answer came from and its body.
 */
public class HttpResult {
    private final boolean success;
    private final int code;
    private final int responseSource;
    private final String data;
    private final long time;

    /**
     * For an outcome with no body: source 0, data null and time 0, so getJson returns null.
     */
    public HttpResult(boolean success, int code) {
        this(success, code, 0, null, 0L);
    }

    public HttpResult(boolean success, int code, int responseSource, String data, long time) {
        this.success = success;
        this.code = code;
        this.responseSource = responseSource;
        this.data = data;
        this.time = time;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    /** The body as JSON, or null when there is none or it is not JSON. */
    public JSONObject getJson() {
        // The body is parsed again on every call, so each call returns a separate object, and a
        // parse failure is turned into null.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }
}
