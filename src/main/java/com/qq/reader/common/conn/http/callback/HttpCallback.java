package com.qq.reader.common.conn.http.callback;

import okhttp3.Callback;

/**
 * Hears the outcome of a request queued with HttpHelper.enqueueCall, on OkHttp's thread.
 */
public interface HttpCallback extends Callback {
}
