/*
 * Wraps one private SharedPreferences file and picks the typed putter or getter by the runtime
 * class of the value or default. Anything that is not a Long, Integer, Boolean or Float goes
 * through as a string.
 */
package com.ixlefen.ywlogin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own small store. A value is read back in the type of the default given; without a
 * context nothing is stored and the default is returned.
 */
public class SpUtil {
    private static final String FILE = "ywlogin_sp";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // A null context or key makes the call do nothing, without an error.
        if (context == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Null is stored as an empty string and other types by toString, so a Double 1.5 comes
            // back as the string "1.5".
            editor.putString(key, value == null ? "" : value.toString());
        }
        // apply updates the in-memory copy at once and writes the file in the background, so a get
        // right after this call sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        SharedPreferences sp = prefs(context);
        // The default must match the stored type. After put(ctx, "t", 5L), get(ctx, "t", 0L) gives
        // 5L, while an Integer default makes SharedPreferences throw ClassCastException.
        if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default reads a string with a null default, so a missing key yields null.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
