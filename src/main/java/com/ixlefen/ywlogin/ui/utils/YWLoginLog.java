/*
 * Logs error and debug lines under one tag; String.valueOf turns a null message into the text
 * null.
 */
package com.ixlefen.ywlogin.ui.utils;

import android.util.Log;

/** The login screens' log. */
public class YWLoginLog {
    private static final String TAG = "YWLoginUI";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
