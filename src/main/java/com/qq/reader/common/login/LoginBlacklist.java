/*
 * Reads the server's block flag from a JSON answer and, when it is set, logs the account out
 * through LoginManager.
 */
package com.qq.reader.common.login;

import org.json.JSONObject;

/**
 * The server marks an answer for an account it has blocked ("blacklist": true); such an account
 * is logged out.
 */
public class LoginBlacklist {

    public static boolean isBlacklisted(JSONObject json) {
        return json != null && json.optBoolean("blacklist", false);
    }

    /** Logs a blocked account out; returns whether it was blocked. */
    public static boolean check(JSONObject json) {
        if (!isBlacklisted(json)) {
            return false;
        }
        // Reason 0 is not LOGOUT_EXPIRED, so no login-lost prompt is left pending.
        LoginManager.logout(0);
        return true;
    }
}
