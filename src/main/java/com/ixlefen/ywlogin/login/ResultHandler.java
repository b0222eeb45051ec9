/*
 * The handlers never call a callback directly; they post to the given handler, so callbacks run on
 * its thread whichever thread calls in. The shared path is answerOrError, which turns a missing or
 * failed result, or a body that is not JSON, into onError. okAnswerOrError goes on to turn a
 * nonzero code into onError as well. The login, verify and auto-login handlers also store the
 * session through LoginApi.saveAutoLoginSession when the code is 0.
 */
package com.ixlefen.ywlogin.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ixlefen.ywlogin.network.ErrorMessages;
import com.ixlefen.ywlogin.network.HttpResult;
import com.ixlefen.ywlogin.verify.VerifyCallBackListener;
import com.ixlefen.ywlogin.verify.sliderverify.SliderVerifyManager;
import com.ixlefen.ywlogin.verify.sms.SmsVerify;

import org.json.JSONObject;

/**
 * Turns the account host's answers into {@link YWCallBack} calls, posted to the Handler of the
 * thread that made the request. An answer is {code, message, data}; code 0 is success. A login
 * answer with another code may ask for a check before the login goes through, by what its data
 * holds: "imgSrc" (an image code, with "sessionKey"), "sliderUrl" (the slider captcha page) or
 * "smsPhone" (an SMS code sent to that phone, with "sessionKey").
 */
public class ResultHandler {

    /**
     * Known codes get the text from ErrorMessages; any other code gets a generic retry text with
     * the code appended, so -20001 with no entry ends in "(-20001)".
     */
    private static String describe(int code) {
        String msg = ErrorMessages.describeError(code);
        return TextUtils.isEmpty(msg) ? "网络异常，请稍后重试(" + code + ")" : msg;
    }

    /**
     * The answer's JSON, or null after reporting the network or parse error to the callback.
     */
    private static JSONObject answerOrError(HttpResult result, Handler handler, YWCallBack ywCallBack) {
        // A null result counts as -20001; a failed one keeps its own code, which may be an HTTP
        // status or a negative error code.
        if (result == null || !result.isSuccess()) {
            int code = result == null ? -20001 : result.getCode();
            notifyError(code, describe(code), handler, ywCallBack);
            return null;
        }
        JSONObject json = result.getJson();
        // A successful request with an empty or non-JSON body is reported as -20006, and null goes
        // back so the caller stops.
        if (json == null) {
            notifyError(-20006, describe(-20006), handler, ywCallBack);
        }
        return json;
    }

    /**
     * The answer's JSON when its code is 0 and a callback hears it; else null, after reporting the
     * network or parse error, or the server's code and message, to the callback.
     */
    private static JSONObject okAnswerOrError(HttpResult result, Handler handler, YWCallBack ywCallBack) {
        JSONObject json = answerOrError(result, handler, ywCallBack);
        // Returning null when there is no callback lets every caller of this method use ywCallBack
        // without its own null check.
        if (json == null || ywCallBack == null) {
            return null;
        }
        // A missing code reads as -1, so an answer without one is treated as an error.
        int code = json.optInt("code", -1);
        if (code != 0) {
            notifyError(code, json.optString("message"), handler, ywCallBack);
            return null;
        }
        return json;
    }

    /**
     * Posting instead of calling keeps onError on the handler's thread even when this runs on a
     * worker.
     */
    public static void notifyError(final int code, final String msg, Handler handler, final YWCallBack ywCallBack) {
        if (ywCallBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ywCallBack.onError(code, msg);
            }
        });
    }

    private static void notifySuccess(final JSONObject json, Handler handler, final YWCallBack ywCallBack) {
        if (ywCallBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ywCallBack.onSuccess(json);
            }
        });
    }

    /** Auto-login ends in onAutoCheckLoginStatus on every path, with no answer on an error. */
    public static void notifyAutoLoginError(final int code, final String msg, Handler handler, final YWCallBack ywCallBack) {
        if (ywCallBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // json is always null on this path, while handleAutoLoginResult passes the
                // server's answer.
                ywCallBack.onAutoCheckLoginStatus(code, msg, null);
            }
        });
    }

    /**
     * The generic path: any code-0 answer goes to onSuccess with the whole JSON, and nothing is
     * stored.
     */
    public static void handleResult(HttpResult result, Handler handler, YWCallBack ywCallBack) {
        JSONObject json = okAnswerOrError(result, handler, ywCallBack);
        if (json != null) {
            notifySuccess(json, handler, ywCallBack);
        }
    }

    /**
     * A login answer. Success keeps the auto-login session it brings; a check the server asks for
     * opens where it can (the slider and SMS dialogs need an Activity).
     */
    public static void handleLoginResult(final Context context, final String userName, final String password,
                                         HttpResult result, Handler handler, final YWCallBack ywCallBack) {
        // Uses answerOrError rather than okAnswerOrError, because a nonzero code here may carry a
        // check instead of a plain error.
        JSONObject json = answerOrError(result, handler, ywCallBack);
        if (json == null) {
            return;
        }
        int code = json.optInt("code", -1);
        final JSONObject data = json.optJSONObject("data");
        if (code == 0) {
            // The session is stored on this thread before onSuccess is even posted.
            LoginApi.getInstance().saveAutoLoginSession(data);
            notifySuccess(json, handler, ywCallBack);
            return;
        }
        // Checks are tried in the order image, slider, SMS, and the first one present wins, so
        // data holding both imgSrc and smsPhone opens only the image code.
        if (data != null && ywCallBack != null) {
            final String sessionKey = data.optString("sessionKey");
            final String imgSrc = data.optString("imgSrc");
            final String sliderUrl = data.optString("sliderUrl");
            final String smsPhone = data.optString("smsPhone");
            if (!TextUtils.isEmpty(imgSrc)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ywCallBack.onVerifyCodeLogin(imgSrc, sessionKey);
                    }
                });
                // the server's word (a wrong code) shows with the new picture
                notifyError(code, json.optString("message"), handler, ywCallBack);
                return;
            }
            // The slider and SMS checks need an Activity. With any other context, including the
            // null from handlePhoneCodeLoginResult, they fall through to onError with the server's
            // code.
            if (context instanceof Activity && !TextUtils.isEmpty(sliderUrl)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ContentValues params = new ContentValues();
                        // The slider page gets the session key and, when it is known, the user
                        // name; a blank name is left out.
                        params.put("sessionkey", sessionKey);
                        if (!TextUtils.isEmpty(userName)) {
                            params.put("username", userName);
                        }
                        SliderVerifyManager.getInstance().showSliderVerify(context, sliderUrl, params, ywCallBack);
                    }
                });
                return;
            }
            if (context instanceof Activity && !TextUtils.isEmpty(smsPhone)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SmsVerify.getInstance().showSmsVerify(context, sessionKey, smsPhone, ywCallBack);
                    }
                });
                return;
            }
        }
        // Reached for a nonzero code with no data, with no callback, or with a check that cannot
        // open.
        notifyError(code, json.optString("message"), handler, ywCallBack);
    }

    public static void handlePhoneCodeLoginResult(HttpResult result, Handler handler, YWCallBack ywCallBack) {
        // With no context, a slider or SMS check in this answer ends as onError. Empty names are
        // passed because only the slider path reads them.
        handleLoginResult(null, "", "", result, handler, ywCallBack);
    }

    /** The SMS check's answer: the dialog hears pass or fail, the caller gets the login result. */
    public static void handleVerifyResult(HttpResult result, Handler handler, final YWCallBack ywCallBack,
                                          final VerifyCallBackListener listener) {
        // A failed request and a nonzero code both count as not passed.
        JSONObject json = result == null || !result.isSuccess() ? null : result.getJson();
        final boolean passed = json != null && json.optInt("code", -1) == 0;
        // The dialog's Runnable is queued before the caller's, so on a single-threaded handler the
        // dialog hears first.
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (passed) {
                        // onSucc gets two empty strings; nothing from the answer reaches the
                        // dialog.
                        listener.onSucc("", "");
                    } else {
                        listener.onFail();
                    }
                }
            });
        }
        if (passed) {
            LoginApi.getInstance().saveAutoLoginSession(json.optJSONObject("data"));
        }
        // handleResult checks the result again, so a failed one still reaches onError with its
        // code.
        handleResult(result, handler, ywCallBack);
    }

    /** Renewal: a success keeps the new session and the time of this renewal. */
    public static void handleAutoLoginResult(long ywguid, String ywkey, HttpResult result, Handler handler,
                                             YWCallBack ywCallBack) {
        if (result == null || !result.isSuccess() || result.getJson() == null) {
            // Three error codes: a null result gives -20001, a failed request keeps its own code,
            // and a success with no JSON body gives -20006.
            int code = result == null || !result.isSuccess() ? (result == null ? -20001 : result.getCode()) : -20006;
            notifyAutoLoginError(code, describe(code), handler, ywCallBack);
            return;
        }
        final JSONObject json = result.getJson();
        final int code = json.optInt("code", -1);
        final String msg = json.optString("message");
        // Only code 0 stores the session and stamps LastAutoLoginTime, but any code, 0 or not,
        // still reaches onAutoCheckLoginStatus with the answer.
        if (code == 0) {
            LoginApi.getInstance().saveAutoLoginSession(json.optJSONObject("data"));
            // The stamp is the device clock in milliseconds, not the server's time.
            LoginApi.getInstance().saveValue("LastAutoLoginTime", System.currentTimeMillis());
        }
        if (ywCallBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ywCallBack.onAutoCheckLoginStatus(code, msg, json);
            }
        });
    }

    /**
     * Only relays the request for an image code; the interface carries the caller's answer back.
     */
    public static void showImgValidate(Handler handler, final ImgValidateInterface validateInterface,
                                       final String codeUrl, final String sessionKey, final YWCallBack ywCallBack) {
        if (ywCallBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ywCallBack.doValidate(validateInterface, codeUrl, sessionKey);
            }
        });
    }

    public static void handleSendPhoneCodeResult(HttpResult result, final String sessionKey, Handler handler,
                                                 final YWCallBack ywCallBack) {
        JSONObject json = okAnswerOrError(result, handler, ywCallBack);
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        // With no data the phone key is empty, and the caller still gets onSendPhoneCheckCode.
        final String phoneKey = data == null ? "" : data.optString("phoneKey");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The session key passed back is the one given to this method, not one from the
                // answer.
                ywCallBack.onSendPhoneCheckCode(phoneKey, sessionKey);
            }
        });
    }

    public static void handleConfigResult(HttpResult result, Handler handler, final YWCallBack ywCallBack) {
        JSONObject json = okAnswerOrError(result, handler, ywCallBack);
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            // A code-0 answer that lacks data ends in onError, with code 0 and the server's
            // message.
            notifyError(0, json.optString("message"), handler, ywCallBack);
            return;
        }
        final String imgSrc = data.optString("imgSrc");
        final String sessionKey = data.optString("sessionKey");
        // optBoolean reads a missing flag as false.
        final boolean needValidateCode = data.optBoolean("needValidateCode");
        handler.post(new Runnable() {
            @Override
            public void run() {
                ywCallBack.onGetValidateCode(imgSrc, sessionKey, needValidateCode);
            }
        });
    }

    public static void handleCheckAccountResult(HttpResult result, Handler handler, final YWCallBack ywCallBack) {
        JSONObject json = okAnswerOrError(result, handler, ywCallBack);
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        // Missing data or a missing flag both read as no account.
        final boolean exists = data != null && data.optBoolean("exist");
        handler.post(new Runnable() {
            @Override
            public void run() {
                ywCallBack.onCheckAccount(exists);
            }
        });
    }

    public static void handleEmailResult(HttpResult result, Handler handler, final YWCallBack ywCallBack) {
        final JSONObject json = okAnswerOrError(result, handler, ywCallBack);
        if (json == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the message goes to the caller; the data is not used.
                ywCallBack.onReSendEmail(json.optString("message"));
            }
        });
    }

    public static void handleStatusResult(HttpResult result, Handler handler, YWCallBack ywCallBack) {
        // Behaves exactly as handleResult.
        handleResult(result, handler, ywCallBack);
    }
}
