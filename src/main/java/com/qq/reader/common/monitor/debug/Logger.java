/*
 * Thin wrappers over Android's Log at debug, info, warning and error level; String.valueOf lets a
 * null message through as the text null.
 */
package com.qq.reader.common.monitor.debug;

import android.util.Log;

/** The app's debug log. */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
