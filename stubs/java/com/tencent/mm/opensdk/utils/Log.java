package com.tencent.mm.opensdk.utils;

/**
 * Stand-in for the WeChat open SDK's log helper (outside SDK, not served by a registry): writes to
 * android.util.Log.
 */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
