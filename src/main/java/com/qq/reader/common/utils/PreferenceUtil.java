/*
 * Wraps one private SharedPreferences file opened through the application context, so no activity
 * is held. Each getInstance call makes a new wrapper, and each put is saved with apply.
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** A named settings file of the app's, read and written value by value. */
public class PreferenceUtil {
    private final SharedPreferences prefs;

    private PreferenceUtil(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PreferenceUtil getInstance(Context context, String name) {
        return new PreferenceUtil(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value.
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
