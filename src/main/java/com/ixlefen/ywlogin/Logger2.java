/*
 * Writes debug lines under the tag YWLogin only while the public enabled flag is true, and that
 * flag starts false.
 */
package com.ixlefen.ywlogin;

import android.util.Log;

/** The account library's debug log. */
public class Logger2 {
    private static final String TAG = "YWLogin";
    public static boolean enabled = false;

    public static void log(String msg) {
        if (enabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
