/*
 * Keeps the login state in one private SharedPreferences file, with a getter and setter for each
 * field. Every access goes through prefs, so all callers share the same file. Strings read back as
 * "" and ints as 0 when absent, so callers test for emptiness rather than null. Each setter
 * commits on its own with apply, so several setters in a row are separate edits and not one atomic
 * change. A reader running between them can see some fields new and some old.
 */
package com.qq.reader.common.login.define;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Who is logged in, kept on the device: the login type, the account's guid and key, and the
 * profile fields the screens show. A login type of 0 means nobody is logged in.
 */
public class LoginPrefs {
    /**
     * Name of the preferences file; every key below lives in it, and clear empties all of them.
     */
    private static final String PREFS = "LOGIN_INFO";

    private static final String LOGIN_TYPE = "login_type";
    private static final String YW_GUID = "yw_guid";
    private static final String YW_KEY = "yw_key";
    private static final String LOGIN_GUID = "login_guid";
    private static final String NICK_NAME = "nick_name";
    private static final String ICON = "icon";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String OPEN_ID = "open_id";
    private static final String PAY_TOKEN = "pay_token";
    private static final String LOGIN_CACHE = "login_cache";
    private static final String VIP_STATUS = "vip_status";
    private static final String VIP_LEVEL = "vip_level";
    private static final String VIP_END_TIME = "vip_end_time";
    private static final String VIP_ICON_URL = "vip_icon_url";
    private static final String RECOMMEND_TICKET = "recommend_ticket";
    private static final String LOGIN_EXPIRED = "login_expired";

    /**
     * Goes through the application context, so an activity passed in is not held by the
     * preferences; any non-null context reaches the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * An absent key gives "" instead of null, and a key set to null through putString is removed,
     * so it too reads back as "".
     */
    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * apply updates the in-memory values at once and writes the file in the background. A get
     * right afterwards sees the new value, but a process killed before the write can lose it.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getLoginType(Context context) {
        return prefs(context).getInt(LOGIN_TYPE, 0);
    }

    public static void setLoginType(Context context, int type) {
        putInt(context, LOGIN_TYPE, type);
    }

    public static String getYwGuid(Context context) {
        return getString(context, YW_GUID);
    }

    public static void setYwGuid(Context context, String guid) {
        putString(context, YW_GUID, guid);
    }

    public static String getYwKey(Context context) {
        return getString(context, YW_KEY);
    }

    public static void setYwKey(Context context, String key) {
        putString(context, YW_KEY, key);
    }

    /** The logged-in user's id: the account guid. */
    public static String getUserId(Context context) {
        // Reads the yw_guid key, the one setYwGuid writes; login_guid, stored by setLoginGuid,
        // plays no part in the user id.
        return getYwGuid(context);
    }

    /**
     * Only written here; nothing in this class reads login_guid back.
     */
    public static void setLoginGuid(Context context, String guid) {
        putString(context, LOGIN_GUID, guid);
    }

    public static String getNickName(Context context) {
        return getString(context, NICK_NAME);
    }

    public static void setNickName(Context context, String nickName) {
        putString(context, NICK_NAME, nickName);
    }

    public static String getIcon(Context context) {
        return getString(context, ICON);
    }

    public static void setIcon(Context context, String icon) {
        putString(context, ICON, icon);
    }

    /**
     * The access token, open id, pay token and login cache have setters but no getters in this
     * class.
     */
    public static void setAccessToken(Context context, String token) {
        putString(context, ACCESS_TOKEN, token);
    }

    public static void setOpenId(Context context, String openId) {
        putString(context, OPEN_ID, openId);
    }

    public static void setPayToken(Context context, String token) {
        putString(context, PAY_TOKEN, token);
    }

    public static void setLoginCache(Context context, String cache) {
        putString(context, LOGIN_CACHE, cache);
    }

    /**
     * Gives 0 both when no status is stored and when the stored status is 0; LoginUser treats
     * anything above 0 as VIP.
     */
    public static int getVipStatus(Context context) {
        return prefs(context).getInt(VIP_STATUS, 0);
    }

    public static void setVipStatus(Context context, int status) {
        putInt(context, VIP_STATUS, status);
    }

    public static int getVipLevel(Context context) {
        return prefs(context).getInt(VIP_LEVEL, 0);
    }

    public static void setVipLevel(Context context, int level) {
        putInt(context, VIP_LEVEL, level);
    }

    public static String getVipEndTime(Context context) {
        return getString(context, VIP_END_TIME);
    }

    public static void setVipEndTime(Context context, String endTime) {
        putString(context, VIP_END_TIME, endTime);
    }

    public static String getVipIconUrl(Context context) {
        return getString(context, VIP_ICON_URL);
    }

    public static int getRecommendTicket(Context context) {
        return prefs(context).getInt(RECOMMEND_TICKET, 0);
    }

    public static void setRecommendTicket(Context context, int count) {
        putInt(context, RECOMMEND_TICKET, count);
    }

    /**
     * month_ticket is a literal key and not a constant, so a rename must change the getter and the
     * setter strings together.
     */
    public static int getMonthTicket(Context context) {
        return prefs(context).getInt("month_ticket", 0);
    }

    public static void setMonthTicket(Context context, int count) {
        putInt(context, "month_ticket", count);
    }

    /** The account's book-coin balance as last read. */
    public static int getBalance(Context context) {
        // The balance key is also a literal shared by this getter and setBalance; both must change
        // together.
        return prefs(context).getInt("balance", 0);
    }

    public static void setBalance(Context context, int balance) {
        putInt(context, "balance", balance);
    }

    public static boolean isLoginExpired(Context context) {
        // False when the flag was never set, so a fresh install or a cleared store counts as not
        // expired.
        return prefs(context).getBoolean(LOGIN_EXPIRED, false);
    }

    public static void setLoginExpired(Context context, boolean expired) {
        prefs(context).edit().putBoolean(LOGIN_EXPIRED, expired).apply();
    }

    /** Forgets the logged-in account: type, guid, key and the profile fields. */
    public static void clear(Context context) {
        // Removes every key in the file, not only the account fields: VIP state, ticket counts,
        // balance and the expired flag go too. Afterwards getLoginType reads 0.
        prefs(context).edit().clear().apply();
    }
}
