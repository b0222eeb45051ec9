/*
 * Builds every account endpoint from one base that is worked out again on each call. A non-empty
 * system property wins; otherwise the static test flag picks the host. Each getter only appends
 * its path segment to that base.
 */
package com.ixlefen.ywlogin;

import android.text.TextUtils;

/**
 * Addresses of the account host. The host follows the environment chosen at
 * {@link YWLogin#init}; the setting {@value #SERVER_SETTING} (a system property) points it at
 * another server, whose "/account" path then serves these addresses.
 */
public class UrlConfig {
    public static final String SERVER_SETTING = "reader.server";

    private static final String HOST = "https://passport.reader.example";
    private static final String TEST_HOST = "https://passport-test.reader.example";

    /**
     * Set from YWLogin.init and read on every getBaseUrl call.
     */
    private static boolean testEnv = false;

    public static void setTestEnv(boolean isTestEnv) {
        testEnv = isTestEnv;
    }

    public static String getBaseUrl() {
        // The property is read on each call, so setting it at runtime redirects later requests.
        // For a value S, password login goes to S/account/login.
        String server = System.getProperty(SERVER_SETTING);
        if (!TextUtils.isEmpty(server)) {
            return server + "/account/";
        }
        // With no property and the test flag false, the base is HOST plus "/account/", so
        // getStatusUrl ends in "/account/status".
        return (testEnv ? TEST_HOST : HOST) + "/account/";
    }

    public static String getLoginConfigUrl() {
        return getBaseUrl() + "login-config";
    }

    public static String getSendPhoneCodeUrl() {
        return getBaseUrl() + "send-phone-code";
    }

    /** Password login. */
    public static String getLoginUrl() {
        return getBaseUrl() + "login";
    }

    /** Login after a captcha (image code or slider ticket) with the session key. */
    public static String getCodeLoginUrl() {
        // Resolves to the same address as getLoginUrl, and so do the next two getters.
        return getBaseUrl() + "login";
    }

    /** Login with the SMS code sent to a phone. */
    public static String getVerifyPhoneCodeUrl() {
        return getBaseUrl() + "login";
    }

    /** Account login that also carries an SMS code. */
    public static String getPhoneCodeLoginUrl() {
        return getBaseUrl() + "login";
    }

    public static String getAutoLoginUrl() {
        return getBaseUrl() + "auto-login";
    }

    public static String getCheckAccountUrl() {
        return getBaseUrl() + "check-account";
    }

    public static String getRegisterUrl() {
        return getBaseUrl() + "register";
    }

    public static String getThirdPartyLoginUrl() {
        return getBaseUrl() + "third-party-login";
    }

    public static String getThirdPartyVerifyLoginUrl() {
        return getBaseUrl() + "third-party-verify";
    }

    public static String getTokenLoginUrl() {
        return getBaseUrl() + "token-login";
    }

    public static String getSkeyLoginUrl() {
        return getBaseUrl() + "skey-login";
    }

    public static String getAccessTokenLoginUrl() {
        return getBaseUrl() + "access-token-login";
    }

    public static String getStatusUrl() {
        return getBaseUrl() + "status";
    }

    public static String getSendEmailUrl() {
        return getBaseUrl() + "send-email";
    }

    public static String getUuidUrl() {
        return getBaseUrl() + "uuid";
    }
}
