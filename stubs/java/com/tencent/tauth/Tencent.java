package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Stand-in for QQ connect (the SDK is not served by any registry, and QQ sign-in is not rebuilt).
 * It keeps the session the app hands it; a login finds no QQ app to authorize with and reports
 * an error. A result that does come back (request {@link #REQUEST_LOGIN}) is read from the
 * intent's extras "access_token", "expires_in", "openid", "pay_token".
 */
public class Tencent {
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;
    private String accessToken;
    private long expiresAt;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void setAccessToken(String token, String expiresInSeconds) {
        accessToken = token;
        long seconds;
        try {
            seconds = Long.parseLong(expiresInSeconds);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void logout(Activity activity) {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ is not available on this device", appId));
        }
        return -1;
    }

    /**
     * Shares to QQ (or to Qzone when the bundle's "cflag" is 1): like login, no QQ app is
     * reachable here, so the listener hears an error.
     */
    public void shareToQQ(Activity activity, android.os.Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ is not available on this device", appId));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject values = new JSONObject();
            for (String key : new String[] {"access_token", "expires_in", "openid", "pay_token"}) {
                if (data.getStringExtra(key) != null) {
                    values.put(key, data.getStringExtra(key));
                }
            }
            listener.onComplete(values);
        } catch (Exception e) {
            listener.onError(new UiError(-4, String.valueOf(e.getMessage()), null));
        }
        return true;
    }
}
