/*
 * A static facade over the LoginApi singleton: each public method forwards its arguments,
 * sometimes in a different order, to one LoginApi method. init comes first, because it sets the
 * environment and hands LoginApi the context and the common values. The only state kept here is
 * the theme colours, held in a static field for the dialogs to read.
 */
package com.ixlefen.ywlogin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.ixlefen.ywlogin.login.LoginApi;
import com.ixlefen.ywlogin.login.YWCallBack;

/**
 * The account library's entry: set it up once with {@link #init}, then log in, send SMS codes
 * and renew a login through it. Each call runs on the library's threads and answers through the
 * given {@link YWCallBack} on the calling thread.
 */
public class YWLogin {

    /**
     * Static, so it lives as long as the process and is shared by every caller; it is null until
     * setThemeColorValues runs.
     */
    private static ContentValues themeColorValues;

    /**
     * @param params    the common values every request carries (appid, areaid, source, imei, ...)
     * @param isTestEnv whether to use the account host's test environment
     */
    public static void init(Context context, ContentValues params, boolean isTestEnv) {
        // UrlConfig reads this flag on every getBaseUrl call, so all later addresses follow it.
        UrlConfig.setTestEnv(isTestEnv);
        // Only the application context is passed on, so the singleton never receives an Activity
        // context; a null context is forwarded as null.
        LoginApi.getInstance().init(context == null ? null : context.getApplicationContext(), params);
    }

    /** Colours of the captcha and SMS dialogs (keys in verify.ColorValuesConstants). */
    public static void setThemeColorValues(ContentValues values) {
        themeColorValues = values;
    }

    /**
     * Returns the object last set, or null.
     */
    public static ContentValues getThemeColorValuse() {
        return themeColorValues;
    }

    public static void pwdLogin(Activity activity, String userName, String password, YWCallBack callBack) {
        LoginApi.getInstance().loginWithPassword(activity, userName, password, callBack);
    }

    /** Password login again, with the image code the server asked for. */
    public static void imageVerifyLogin(Activity activity, String userName, String password, String sessionKey,
                                        String code, YWCallBack callBack) {
        LoginApi.getInstance().loginWithSessionCode(activity, userName, password, sessionKey, code, callBack);
    }

    /** Login again with the slider captcha's ticket (sig, code) added to the params. */
    public static void sliderVerifyLogin(Context context, ContentValues params, YWCallBack callBack) {
        // Nothing is added to params here, so the ticket fields (sig, code) must already be in
        // them.
        LoginApi.getInstance().postExtraParams(context, params, callBack);
    }

    /** Exchanges a QQ connect access token for an account login. */
    public static void qqConnectSdkLogin(String accessToken, String openId, YWCallBack callBack) {
        LoginApi.getInstance().loginWithAccessToken(accessToken, openId, callBack);
    }

    /** Login with the key and uin from QQ's own sign-in. */
    public static void qqNativeLoginBySdk(String skey, String uin, int keyType, YWCallBack callBack) {
        LoginApi.getInstance().loginWithSkey(skey, uin, keyType, callBack);
    }

    public static void weixinConnectionLoginBySdk(String openId, String accessToken, YWCallBack callBack) {
        // The order is swapped: openId comes first here, but loginWithToken takes the access token
        // first.
        LoginApi.getInstance().loginWithToken(accessToken, openId, callBack);
    }

    /**
     * Login with the SMS code sent to a phone.
     *
     * @param phoneKey the key from {@link YWCallBack#onSendPhoneCheckCode}
     * @param phone    the phone number
     * @param code     the code the user typed
     */
    public static void phoneLogin(String phoneKey, String phone, String code, YWCallBack callBack) {
        // The argument order changes here: verifyPhoneCode receives the key, then the code, then
        // the phone.
        LoginApi.getInstance().verifyPhoneCode(phoneKey, code, phone, callBack);
    }

    /** Sends an SMS code to the phone (after an image code when the server wants one). */
    public static void sendPhoneCheckCode(String phone, int type, YWCallBack callBack) {
        // type is passed through unchanged; LoginActivity sends 0.
        LoginApi.getInstance().requestPhoneCode(phone, type, callBack);
    }

    /** Renews a stored login once a day; answers in onAutoCheckLoginStatus. */
    public static void autoCheckLoginStatus(long ywGuid, String ywKey, YWCallBack callBack) {
        LoginApi.getInstance().autoLogin(ywGuid, ywKey, callBack);
    }

    public static void checkAccount(String account, int type, YWCallBack callBack) {
        LoginApi.getInstance().checkAccount(account, type, callBack);
    }

    public static void register(String account, int type, String password, String phoneCode, String phoneKey,
                                String sessionKey, String areaCode, YWCallBack callBack) {
        LoginApi.getInstance().register(account, type, password, phoneCode, phoneKey, sessionKey, areaCode,
                callBack);
    }
}
