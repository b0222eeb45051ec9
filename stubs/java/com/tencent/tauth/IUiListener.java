package com.tencent.tauth;

/** Stand-in for QQ connect's listener (the SDK is not served by any registry). */
public interface IUiListener {
    /** The answer: a JSONObject (access_token, expires_in, openid, pay_token). */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
