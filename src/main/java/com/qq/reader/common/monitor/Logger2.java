/*
 * Writes to Android's log at info and error level, tagged by the caller.
 */
package com.qq.reader.common.monitor;

import android.util.Log;

/** The app's second log: plain messages and errors with their cause. */
public class Logger2 {
    public static void log(String tag, String msg) {
        // String.valueOf makes a null message log as the text null instead of failing inside Log.
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
