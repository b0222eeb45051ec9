package com.qq.reader.common.conn.http;

/**
 * When on, clients made by {@link OkHttpClientFactory#createClient} log each request.
 */
public class LogSwitch {
    /**
     * Volatile, so a change made on one thread is seen by the others.
     */
    public static volatile boolean enabled = false;
}
