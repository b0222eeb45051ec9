/*
 * Reads and writes string settings in one private preferences file, reached through a single
 * shared instance made on first use.
 */
package com.ixlefen.ywlogin.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The login screens' settings (e.g. the recent accounts), kept on the device. */
public class Config {
    private static final String FILE = "ywlogin_config";
    private static Config instance;

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * Null until ApplicationContext is set; until then reads return the default and writes are
     * dropped.
     */
    private SharedPreferences prefs() {
        Context context = ApplicationContext.getInstance();
        return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String GetSetting(String key, String defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public void SetSetting(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply saves in the background, so this call doesn't wait for the disk.
            prefs.edit().putString(key, value).apply();
        }
    }
}
