package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi MiPush SDK's client (outside SDK, not served by a registry; the SDK's
 * shipped names d, c, b, e are kept as the app calls them). There is no push service on this
 * host: registration gives a random regId kept in the app's preferences, and the accounts, alias
 * and topics set are kept there too, so that they can be listed and unset.
 */
public class c_2 {
    private static final String PREFS = "mipush_standin";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registers the app and returns its regId (a new one on first registration). */
    public static String registerPush(Context context, String appId, String appKey) {
        // Unlike MiPushClient.registerPush, which returns nothing and hands the regId to the app's
        // push receiver later, this returns the regId at once with no network call; appKey is
        // ignored, and a stored regId is reused even when appId differs.
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString("regId", null);
        if (TextUtils.isEmpty(regId)) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regId", regId).putString("appId", appId).apply();
        }
        b_2.log("register " + appId + " -> " + regId);
        return regId;
    }

    /** All accounts set for this device. */
    public static List<String> d(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("accounts", new HashSet<String>()));
    }

    /** Unsets an account. */
    public static void d(Context context, String account, String category) {
        Set<String> accounts = new HashSet<>(prefs(context).getStringSet("accounts", new HashSet<String>()));
        accounts.remove(account);
        prefs(context).edit().putStringSet("accounts", accounts).apply();
        b_2.log("unset account " + account);
    }

    /** Sets an account. */
    public static void c(Context context, String account, String category) {
        Set<String> accounts = new HashSet<>(prefs(context).getStringSet("accounts", new HashSet<String>()));
        accounts.add(account);
        prefs(context).edit().putStringSet("accounts", accounts).apply();
        b_2.log("set account " + account);
    }

    /** Sets the alias. */
    public static void b(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
        b_2.log("set alias " + alias);
    }

    /** Subscribes a topic. */
    public static void e(Context context, String topic, String category) {
        Set<String> topics = new HashSet<>(prefs(context).getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
        b_2.log("subscribe " + topic);
    }
}
