/*
 * Logs a message at error level; a null message is written as the text null.
 */
package com.qq.reader.common.log;

import android.util.Log;

/** Errors worth keeping: written to the log under "ErrorLog". */
public class ErrorLog {
    public static void write(String message) {
        Log.e("ErrorLog", String.valueOf(message));
    }
}
