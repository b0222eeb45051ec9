/*
 * Every method is called through the requesting thread's handler, and one request ends in one of
 * them. The exception is a login that asks for an image code: it gets onVerifyCodeLogin followed
 * by onError.
 */
package com.ixlefen.ywlogin.login;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a caller of the account library hears back. Every request of {@link LoginApi} ends in one
 * of these calls, made on the thread that started the request (through its Handler).
 */
public interface YWCallBack {
    /** A login or other request succeeded; the server's whole answer (code, message, data). */
    void onSuccess(JSONObject json);

    /** The server or the network refused the request: its code and message. */
    void onError(int code, String msg);

    /**
     * False also when the answer has no data or no "exist" flag.
     */
    void onCheckAccount(boolean hasAccount);

    void onReSendEmail(String msg);

    /** The SMS code went out: the phone key to send back with the code, and the session key. */
    void onSendPhoneCheckCode(String phoneKey, String sessionKey);

    /** The server wants an image code before it logs in: the image address and the session key. */
    void onVerifyCodeLogin(String codeUrl, String sessionKey);

    /**
     * A renewal answer comes with its code and JSON; a network or parse error comes with a
     * negative code and a null json.
     */
    void onAutoCheckLoginStatus(int code, String msg, JSONObject json);

    /** An image code is needed before the SMS code is sent: answer it through the interface. */
    void doValidate(ImgValidateInterface validateInterface, String codeUrl, String sessionKey);

    /**
     * From the login config: the image address, the session key, and whether an image code must be
     * typed.
     */
    void onGetValidateCode(String codeUrl, String sessionKey, boolean needValidateCode);

    void onGetPhoneArea(JSONArray areas);
}
