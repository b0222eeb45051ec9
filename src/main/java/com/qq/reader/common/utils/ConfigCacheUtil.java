/*
 * Reads server-sent configuration JSON from the "config_cache" preferences, keyed by the id as a
 * string. Known ids fall back to a built-in default and other ids to "{}".
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;

/**
 * Configurations the server hands down (tab lists of pages ...), kept by id. Until the server has
 * sent one, the copy that ships with the app is used.
 */
public class ConfigCacheUtil {
    /** The month-area tabs. */
    public static final int CONFIG_MONTH_AREA_TABS = 9;

    private static final String PREFS = "config_cache";
    /**
     * volatile works with the double check in getInstance, so a thread that sees a non-null
     * instance also sees it fully built.
     */
    private static volatile ConfigCacheUtil instance;

    public static ConfigCacheUtil getInstance() {
        if (instance == null) {
            synchronized (ConfigCacheUtil.class) {
                if (instance == null) {
                    instance = new ConfigCacheUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Looked up on every call rather than held, so it goes through the current application object.
     */
    private SharedPreferences prefs() {
        return ReaderApplication.getApplicationImp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The configuration's JSON text, or "{}" when there is none. */
    public String getConfig(int id) {
        // Any saved value wins over the default. With nothing saved, id 9 returns the built-in
        // month-area tab list.
        String saved = prefs().getString(String.valueOf(id), null);
        return saved != null ? saved : defaultConfig(id);
    }

    private static String defaultConfig(int id) {
        switch (id) {
            case CONFIG_MONTH_AREA_TABS:
                return "{\"sections\":["
                        + "{\"tag\":\"PayMonth_Boy\",\"title\":\"男生\",\"selected\":true},"
                        + "{\"tag\":\"PayMonth_Girl\",\"title\":\"女生\"},"
                        + "{\"tag\":\"PayMonth_Publish\",\"title\":\"出版\"}]}";
            default:
                return "{}";
        }
    }
}
