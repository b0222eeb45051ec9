/*
 * Reads the stored login state on every call through LoginPrefs, so a LoginUser holds no fields
 * and always shows the latest stored values. Two users made at different times therefore see the
 * same data. Methods without a context parameter use the application's own, and the others use the
 * one passed in; both reach the same file. updateFromJson writes server answers back into that
 * store.
 */
package com.qq.reader.common.login.model;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.utils.TimeFormatUtils;

import org.json.JSONObject;

/**
 * The logged-in user as the screens see it, read from what {@link LoginPrefs} keeps. Each login
 * way (its helper in common.login.helper) may extend it.
 */
public class LoginUser {

    /**
     * The application instance; since the method is protected, a subclass may override it to read
     * through another context.
     */
    protected Context getContext() {
        return ReaderApplication.getApplicationImp();
    }

    public int getLoginType() {
        return LoginPrefs.getLoginType(getContext());
    }

    public String getLoginKey(Context context) {
        return LoginPrefs.getYwKey(context);
    }

    public String getUserId() {
        return LoginPrefs.getUserId(getContext());
    }

    public String getNickName() {
        return LoginPrefs.getNickName(getContext());
    }

    public String getAvatarUrl() {
        return LoginPrefs.getIcon(getContext());
    }

    /** Whether the user holds a paid membership: a VIP status above 0. */
    public boolean isVip(Context context) {
        // Any status above 0 counts, so status 3 from isOriginVip is a VIP too; an absent status
        // reads 0 and gives false.
        return getVipStatus(context) > 0;
    }

    public int getVipStatus(Context context) {
        return LoginPrefs.getVipStatus(context);
    }

    /** Whether the membership came another way than a month or year purchase (VIP status 3). */
    public boolean isOriginVip(Context context) {
        return getVipStatus(context) == 3;
    }

    public int getVipLevel() {
        return LoginPrefs.getVipLevel(getContext());
    }

    public String getMonthVipEndTime(Context context) {
        return LoginPrefs.getVipEndTime(context);
    }

    public String getVipIconUrl(Context context) {
        return LoginPrefs.getVipIconUrl(context);
    }

    public int getRecommendTicket(Context context) {
        return LoginPrefs.getRecommendTicket(context);
    }

    public void setRecommendTicket(Context context, int count) {
        LoginPrefs.setRecommendTicket(context, count);
    }

    public int getMonthTicketCount(Context context) {
        return LoginPrefs.getMonthTicket(context);
    }

    public void setMonthTicketCount(Context context, int count) {
        LoginPrefs.setMonthTicket(context, count);
    }

    public int getBalance(Context context) {
        return LoginPrefs.getBalance(context);
    }

    public void setBalance(Context context, int balance) {
        LoginPrefs.setBalance(context, balance);
    }

    /** Whether someone is logged in (the same as {@link com.qq.reader.common.login.LoginManager#isLoggedIn()}). */
    public boolean isLogin(Context context) {
        return com.qq.reader.common.login.LoginManager.isLoggedIn();
    }

    /** Opens the login screen from an activity (another context can't start it). */
    public void showLogin(Context context, boolean force) {
        // Does nothing for a non-activity context. With force false it also does nothing while
        // someone is logged in; with force true it opens the screen regardless.
        if (context instanceof android.app.Activity && (force || !isLogin(context))) {
            com.qq.reader.common.login.LoginManager.startLogin((android.app.Activity) context);
        }
    }

    /** Whether the server has declared the login lost (the user must sign in again). */
    public boolean isExpired() {
        return LoginPrefs.isLoginExpired(getContext());
    }

    /** Whether the stored login lacks what the server needs (the account's key or id). */
    public boolean isInvalid() {
        // Both values read back as "" when missing, so a cleared store or a never stored key makes
        // the login invalid; either one being empty is enough.
        return android.text.TextUtils.isEmpty(getLoginKey(getContext()))
                || android.text.TextUtils.isEmpty(getUserId());
    }

    /**
     * Merges the account info the vote server (getAcctInfo) or the profile answers into the user:
     * the week's recommend tickets ("rTicketWeek") and the VIP state ("vipStatus", and "vipEnd" in
     * ms, kept as its day). Does nothing for a null user.
     */
    public static void updateFromJson(LoginUser user, JSONObject json) {
        if (user == null || json == null) {
            return;
        }
        // Each key is written only when present, so an answer lacking one leaves the stored value
        // as it was. A present key holding a non-number is written as 0 by optInt.
        if (json.has("rTicketWeek")) {
            // Goes through the overridable setter, while the VIP fields below go to LoginPrefs
            // directly.
            user.setRecommendTicket(user.getContext(), json.optInt("rTicketWeek"));
        }
        if (json.has("vipStatus")) {
            LoginPrefs.setVipStatus(user.getContext(), json.optInt("vipStatus"));
        }
        if (json.has("vipEnd")) {
            // formatDate turns the ms value into text before storing, so getMonthVipEndTime
            // returns that text and not the number.
            LoginPrefs.setVipEndTime(user.getContext(), TimeFormatUtils.formatDate(json.optLong("vipEnd")));
        }
    }
}
