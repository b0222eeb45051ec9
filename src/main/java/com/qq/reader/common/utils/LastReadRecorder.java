/*
 * Stores the intent as one URI string in a private preferences file, overwriting the last one;
 * clear removes that key.
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the intent that opened the book being read, so that the next start can go back into it;
 * cleared when the reader is left for good.
 */
public class LastReadRecorder {
    private static final String PREFS = "LAST_READ";
    private static final String KEY_INTENT = "intent";

    public static void save(Intent intent, Context context) {
        // A null intent returns early, so the earlier record is kept rather than erased.
        if (intent == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_INTENT, intent.toUri(Intent.URI_INTENT_SCHEME)).apply();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_INTENT).apply();
    }
}
