/*
 * Sends the login SDK's account requests (auto, password, code, token and third-party login, SMS
 * and email codes, registration, account checks, uuid and config lookups) to URLs from UrlConfig.
 * Each public request method creates a Handler on the calling thread and submits a task to
 * ThreadPool.getExecutor(0). That task builds a form body from buildCommonParams, posts it with
 * HttpRequest and hands the HttpResult, the Handler and the YWCallBack to a ResultHandler method.
 * init must run first, because the shared params and the context used for SpUtil storage come from
 * it. requestPhoneCode and sendPhoneCode store the phone number and code type in fields, and the
 * image-validation callback reads them later to send the SMS.
 */
package com.ixlefen.ywlogin.login;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.ixlefen.ywlogin.SignUtil;
import com.ixlefen.ywlogin.SpUtil;
import com.ixlefen.ywlogin.UrlConfig;
import com.ixlefen.ywlogin.network.HttpRequest;
import com.ixlefen.ywlogin.network.HttpResult;
import com.ixlefen.ywlogin.network.ThreadPool;
import com.ixlefen.ywlogin.verify.VerifyCallBackListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 文件描述：登录相关的接口
 */
public class LoginApi {

    /**
     * One shared instance, created on the first getInstance call and returned by every later call.
     */
    private static LoginApi instance;

    public static LoginApi getInstance() {
        if (instance == null) {
            instance = new LoginApi();
        }
        return instance;
    }

    /**
     * The common values from init; each request gets its own copy from buildCommonParams.
     */
    public ContentValues params = new ContentValues();
    /**
     * Stored by setEnabled and returned by getEnabled; no request method in this class reads it.
     */
    private boolean enabled = true;
    private String phone; //请求短信验证码时的手机号
    private int codeType;//请求短信验证码时的短信类型
    /**
     * Held for callers to fetch with getParamsSignCallback; this class does not call it.
     */
    private ParamsSignCallback paramsSignCallback;

    /**
     * Set by init and used for SpUtil reads and writes and for login results; it stays null until
     * init runs.
     */
    Context context;

    /**
     * Keeps a reference to the caller's ContentValues rather than a copy, so the caller's later
     * changes show up in every request body and query string. A null params keeps the existing
     * map, which starts empty.
     */
    public void init(Context context, ContentValues params) {
        this.context = context;
        if (params != null) {
            this.params = params;
        }
    }


    /**
     * A null value clears the callback.
     */
    public void setParamsSignCallback(ParamsSignCallback paramsSignCallback) {
        this.paramsSignCallback = paramsSignCallback;
    }

    public ParamsSignCallback getParamsSignCallback() {
        return this.paramsSignCallback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * 所有请求都要带的通用数据
     */
    private ContentValues buildCommonParams() {
        // A fresh copy of the common params for one request body, so the keys a request adds
        // don't go out again with later requests. Values a caller puts after this call replace
        // common ones with the same name.
        ContentValues params = new ContentValues(this.params);
        // The signed text is imei, qimei and the current time in whole seconds, joined by "|".
        // With imei "A", qimei "B" and currentTimeMillis 5,999 it is "A|B|5". A missing key
        // appends "null", because StringBuffer.append(Object) writes "null" for a null reference.
        StringBuffer signBuffer = new StringBuffer();
        try {
            // Uri.encode percent-encodes the signature, so characters such as "+" or "/" from
            // SignUtil survive in a form body.
            String signature = Uri.encode(SignUtil.sign(signBuffer.append(params.get("imei"))
                    .append("|")
                    .append(params.get("qimei"))
                    .append("|")
                    .append(String.valueOf(System.currentTimeMillis() / 1000))
                    .toString()));
            params.put("signature", signature);
            params.put("returnurl", "http://www.reader.example");
            params.put("format", "json");
            params.put("referer", "http://android.reader.example");
            // devicename is added only when the device has a Bluetooth adapter, and a null adapter
            // name is sent as an empty string.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                String devicename = bluetoothAdapter.getName();
                if (devicename == null) {
                    devicename = "";
                }
                params.put("devicename", devicename);
            }
        } catch (Exception e) {
            // Any failure here is only printed. The copy is still returned, possibly without a
            // fresh signature or devicename.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 自动登录
     * @param ywguid  用户的guid
     * @param ywkey  ywkey
     * @param ywCallBack  回调
     */
    public void autoLogin(final long ywguid, final String ywkey, final YWCallBack ywCallBack) {
        // The Handler is bound to the Looper of the calling thread, so it has to be created here
        // before the work moves to the pool. The caller's thread therefore needs a Looper.
        final Handler handler = new Handler();
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // autoLogin can only renew once saveAutoLoginSession has stored this key; an
                    // empty key ends the call with error 50001.
                    String autoLoginSessionKey = (String) loadValue("YWLogin_AutoLoginSessionKey", "");
                    //上次续期时间
                    final long lastAutoLoginTime = (Long) loadValue("LastAutoLoginTime", 0L);
                    //用于标志 是否可以继续续期
                    boolean isLatt = true;
                    String errMsg = "";
                    final long nowTime = System.currentTimeMillis();
                    // 24 * 60 * 60 * 1000 is 86,400,000 ms. A stored time of 0 means no earlier
                    // renewal and lets the request proceed. If the last renewal was 3,600,000 ms
                    // ago, the difference is under a day and the callback gets 50000.
                    if ((lastAutoLoginTime > 0) && ((nowTime - lastAutoLoginTime < 24 * 60 * 60 * 1000))) {
                        isLatt = false;
                        errMsg = "离上次续期时间不足一天，无法续期";
                    }
                    // The one-day check runs before the empty-key check, so a recent renewal
                    // reports 50000 even when the key is also empty.
                    if (!isLatt) {
                        ResultHandler.notifyAutoLoginError(50000, errMsg, handler, ywCallBack);
                        return;
                    }
                    if (TextUtils.isEmpty(autoLoginSessionKey)) {
                        ResultHandler.notifyAutoLoginError(50001, "AutoLoginSessionKey 为空", handler, ywCallBack);
                        return;
                    }
                    if (isLatt) {
                        ContentValues postBody = buildCommonParams();
                        try {
                            postBody.put("ywguid", ywguid);
                            postBody.put("ywkey", ywkey);
                            // URLEncoder.encode turns spaces into "+" and other reserved
                            // characters into %XX before the key is sent as "alk".
                            autoLoginSessionKey = URLEncoder.encode(autoLoginSessionKey, "utf-8");
                            postBody.put("alk", autoLoginSessionKey);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        HttpResult result = new HttpRequest().post(UrlConfig.getAutoLoginUrl(), postBody);
                        ResultHandler.handleAutoLoginResult(ywguid, ywkey, result, handler, ywCallBack);
                    }
                } catch (Exception e) {
                    // Any exception in this task, such as a ClassCastException when the stored
                    // time is not a Long, is only printed, and ywCallBack then gets no result.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 密码登录接口
     * @param activity  当前activity
     * @param userName  用户名或者QID
     * @param password  密码
     * @param ywCallBack  回调
     */
    public void loginWithPassword(final Activity activity, final String userName, final String password, final YWCallBack ywCallBack) {
        final Handler handler = new Handler();
        // Empty input returns at once without calling ywCallBack.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues postBody = buildCommonParams();
                try {
                    // URLEncoder form-encodes both values, for example "a b&c" becomes "a+b%26c".
                    postBody.put("username", URLEncoder.encode(userName, "utf-8"));
                    postBody.put("password", URLEncoder.encode(password, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HttpRequest httpRequest = new HttpRequest();
                HttpResult result = httpRequest.post(UrlConfig.getLoginUrl(), postBody);
                // The raw userName and password, not the encoded ones, go to the result handler
                // together with the activity.
                ResultHandler.handleLoginResult(activity, userName, password, result, handler, ywCallBack);
            }
        });
    }

    /**
     *
     * @param username 用户名
     * @param password 密码
     * @param sessionKey 校验码的key
     * @param phoneCode 校验码
     * @param ywCallBack 回调
     */
    public void loginWithSessionCode(final Activity activity,  final String username,  final String password,
                                     final String sessionKey, final String phoneCode, final YWCallBack ywCallBack){
        final Handler handler = new Handler();
        // Returns without a callback when sessionKey or phoneCode is empty or activity is null;
        // username and password are not checked here.
        if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(phoneCode) || activity == null) {
            return;
        }
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues postBody = buildCommonParams();
                postBody.put("sessionkey", sessionKey);
                postBody.put("code", phoneCode);
                // loginType 8 goes with the sessionkey and code pair on the code-login URL.
                postBody.put("loginType", 8);
                try {
                    postBody.put("username", URLEncoder.encode(username, "utf-8"));
                    postBody.put("password", URLEncoder.encode(password, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HttpRequest request = new HttpRequest();
                HttpResult result = request.post(UrlConfig.getCodeLoginUrl(), postBody);
                // Empty strings replace the username and password here, unlike loginWithPassword,
                // which passes the real values.
                ResultHandler.handleLoginResult(activity, "",  "", result, handler, ywCallBack);
            }
        });
    }

    /**
     * 第三方登录
     */
    public void postParams(final ContentValues para, final YWCallBack ywCallBack) {
        final Handler handler = new Handler();
        // A null para submits nothing and never calls ywCallBack.
        if (para != null) {
            ThreadPool.getExecutor(0).submit(new Runnable() {
                @Override
                public void run() {
                    ContentValues postBody = buildCommonParams();
                    // para is read on the worker thread, so changes the caller makes after this
                    // call can still reach the body. Its values overwrite common keys with the
                    // same name, and a null value is sent as "".
                    for (String key : para.keySet()) {
                        postBody.put(key, para.get(key) == null ? "" : para.get(key).toString());
                    }
                    HttpRequest httpRequest = new HttpRequest();
                    HttpResult result = httpRequest.post(UrlConfig.getThirdPartyLoginUrl(), postBody);
                    ResultHandler.handleResult(result, handler, ywCallBack);
                }
            });
        }
    }

    /**
     * 第三方登录，带人机校验回调
     */
    public void postParamsWithVerify(final ContentValues para, final YWCallBack ywCallBack, final VerifyCallBackListener listener) {
        final Handler handler = new Handler();
        // Same body building as postParams, but it posts to the verify URL and sends the result
        // through handleVerifyResult so that listener can take part.
        if (para != null) {
            ThreadPool.getExecutor(0).submit(new Runnable() {
                @Override
                public void run() {
                    ContentValues postBody = buildCommonParams();
                    for (String key : para.keySet()) {
                        postBody.put(key, para.get(key) == null ? "" : para.get(key).toString());
                    }
                    HttpRequest httpRequest = new HttpRequest();
                    HttpResult result = httpRequest.post(UrlConfig.getThirdPartyVerifyLoginUrl(), postBody);
                    ResultHandler.handleVerifyResult(result, handler, ywCallBack, listener);
                }
            });
        }
    }

    /**
     * Merges para into the common body like postParams, but posts to the code-login URL and
     * reports through handleLoginResult with the given context instead of the field. A null para
     * or context sends nothing.
     */
    public void postExtraParams(final Context context, final ContentValues para, final YWCallBack ywCallBack) {
        final Handler handler = new Handler();
        if (para != null && context != null) {
            ThreadPool.getExecutor(0).submit(new Runnable() {
                @Override
                public void run() {
                    ContentValues postBody = buildCommonParams();
                    for (String key : para.keySet()) {
                        postBody.put(key, para.get(key) == null ? "" : para.get(key).toString());
                    }
                    HttpRequest httpRequest = new HttpRequest();
                    HttpResult result = httpRequest.post(UrlConfig.getCodeLoginUrl(), postBody);
                    ResultHandler.handleLoginResult(context, "", "", result, handler, ywCallBack);
                }
            });
        }
    }

    /**
     * 图片校验回调
     */
    private ImgValidateInterface imgValidateInterface = new ImgValidateInterface() {
        @Override
        public void doValidate(final String sessionKey, final String code, final YWCallBack ywCallBack) {
            final Handler handler = new Handler();
            ThreadPool.getExecutor(0).submit(new Runnable() {
                @Override
                public void run() {
                    ContentValues postBody = buildCommonParams();
                    HttpRequest request = new HttpRequest();
                    postBody.put("phone", phone);
                    postBody.put("type", codeType);
                    postBody.put("sessionkey", sessionKey);
                    postBody.put("code", code);
                    HttpResult result = request.post(UrlConfig.getSendPhoneCodeUrl(), postBody);
                    ResultHandler.handleSendPhoneCodeResult(result, sessionKey, handler, ywCallBack);
                }
            });
        }
        /**
         * 重新获取图片验证信息
         */
        @Override
        public void reGetImgValidateCode(final YWCallBack ywCallBack) {
            // Asks the login config URL again and reopens image validation with the new imgSrc and
            // sessionKey.
            final Handler handler = new Handler();
            ThreadPool.getExecutor(0).submit(new Runnable() {
                @Override
                public void run() {
                    ContentValues postBody = buildCommonParams();
                    HttpResult result = new HttpRequest().post(UrlConfig.getLoginConfigUrl(),
                            postBody);
                    // A failed or unsuccessful result, a missing JSON body, or a config that does
                    // not require validation ends the task without calling ywCallBack.
                    if (result != null && result.isSuccess()) {
                        final JSONObject obj = result.getJson();
                        JSONObject data;
                        if (null != obj) {
                            int code = obj.optInt("code");
                            String msg = obj.optString("message");
                            // A non-zero server code goes to notifyError with the server message.
                            if (code != 0) {
                                ResultHandler.notifyError(code, msg, handler, ywCallBack);
                                return;
                            }
                            data = obj.optJSONObject("data");
                            String seessionKey = data.optString("sessionKey");
                            String code_new = data.optString("imgSrc");
                            boolean needValidateCode = data.optBoolean("needValidateCode");
                            if (needValidateCode) {
                                // The same interface instance is passed back, so the user can
                                // validate or refresh again as many times as needed.
                                ResultHandler.showImgValidate(handler, imgValidateInterface, code_new, seessionKey, ywCallBack);
                            }
                        }
                    }
                }
            });
        }
    };


    /**
     *  获取登录前的校验配置
     *  returnData 中 data字段
     *      needValidateCode 是否需要图形校验码
     *  sessionKey 校验码Key,下次请求的时候带上
     *  imgSrc 校验码前端请求地址
     */
    public void fetchConfig(final YWCallBack ywCallBack) {
        // The result handler gets the raw config. Its data object carries needValidateCode,
        // sessionKey and imgSrc, as described above.
        final Handler handler = new Handler();
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues postBody = buildCommonParams();
                HttpRequest request = new HttpRequest();
                HttpResult result = request.post(UrlConfig.getLoginConfigUrl(), postBody);
                ResultHandler.handleConfigResult(result, handler, ywCallBack);
            }
        });
    }

    /**
     * 请求uuid接口
     * @param seed 生成 uuid 用的种子
     * @param ywCallBack 回调
     */
    public void fetchUuid(final String seed, final YWCallBack ywCallBack) {
        final Handler handler = new Handler();
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues postBody = buildCommonParams();
                    StringBuffer signBuffer = new StringBuffer();
                    // When seed is empty, the signed text starts with an empty seed. With seed
                    // "s", imei "A" and 5 seconds it is "s|A|5", and with no seed it is "|A|5".
                    // The signature is then form-encoded. imei is read from the shared params,
                    // which holds the same value as the copy in postBody.
                    postBody.put("uuid", URLEncoder.encode(TextUtils.isEmpty(seed) ? SignUtil.sign(signBuffer.append("")
                            .append("|")
                            .append(params.get("imei"))
                            .append("|")
                            .append(String.valueOf(System.currentTimeMillis() / 1000))
                            .toString()) : SignUtil.sign(signBuffer.append(seed)
                            .append("|")
                            .append(params.get("imei"))
                            .append("|")
                            .append(String.valueOf(System.currentTimeMillis() / 1000))
                            .toString()), "utf-8"));
                    // The "type" value "2" is fixed for every uuid request.
                    postBody.put("type", "2");
                    HttpRequest request = new HttpRequest();
                    HttpResult result = request.post(UrlConfig.getUuidUrl(), postBody);
                    ResultHandler.handleResult(result, handler, ywCallBack);
                } catch (Exception e) {
                    // Exceptions, including encoding or signing failures, are only printed and
                    // ywCallBack is not called.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 保存Value
     * @param key 键
     * @param value 值
     */
    public void saveValue(String key,Object value){
        // Uses the context from init, so init has to run before values are saved.
        SpUtil.put(context,key,value);
    }

    /**
     * 根据 skey 和 uin 登陆
     * @param skey skey
     * @param uin uin
     * @param keyType key 类型
     * @param ywCallBack 回调
     */
    public void loginWithSkey(final String skey, final String uin, final int keyType, final YWCallBack ywCallBack) {
        final Handler handler = new Handler();
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues postBody = buildCommonParams();
                postBody.put("skey", skey);
                postBody.put("uin", uin);
                // keyType is sent as its decimal string, for example 3 becomes "3".
                postBody.put("keytype", String.valueOf(keyType));
                HttpRequest httpRequest = new HttpRequest();
                HttpResult result = httpRequest.post(UrlConfig.getSkeyLoginUrl(), postBody);
                ResultHandler.handleResult(result, handler, ywCallBack);
            }
        });
    }

    /**
     * 通过 access_token 登录
     *
     * @param token access_token
     * @param openId openId
     * @param ywCallBack callback
     */
    public void loginWithAccessToken(final String token,
                                     final String openId, final YWCallBack ywCallBack) {
        final Handler handler = new Handler();
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues postBody = buildCommonParams();
                postBody.put("accesstoken", token);
                postBody.put("openid", openId);
                HttpResult result = new HttpRequest().post(
                        UrlConfig.getAccessTokenLoginUrl(), postBody);

                // Passes the init context, which is null if init has not run.
                ResultHandler.handleLoginResult(context == null ? null : context, "", "", result, handler, ywCallBack);
            }
        });
    }

    /**
     * 根据 token 来登录
     * @param token token
     * @param ywPlatId openid
     * @param ywCallBack 回调
     */
    public void loginWithToken(final String token , final String ywPlatId, final YWCallBack ywCallBack) {
        final Handler handler = new Handler();
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues postBody = buildCommonParams();
                postBody.put("token", token);
                postBody.put("openid", ywPlatId);
                HttpRequest httpRequest = new HttpRequest();
                HttpResult result = httpRequest.post(UrlConfig.getTokenLoginUrl(), postBody);
                // Unlike loginWithAccessToken, the result goes through the generic handleResult
                // rather than handleLoginResult.
                ResultHandler.handleResult(result, handler, ywCallBack);
            }
        });
    }


    /**
     * 请求短信验证码，需要图形校验时先走图片校验流程
     */
    public void requestPhoneCode(final String phone1, final int type, final YWCallBack ywCallBack){
        // These fields are saved before the request so that doValidate can send the SMS later if
        // image validation turns out to be needed.
        this.phone = phone1;
        this.codeType = type;
        final Handler handler = new Handler();
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues postBody = buildCommonParams();
                HttpRequest request = new HttpRequest();
                HttpResult result = request.post(UrlConfig.getLoginConfigUrl(),
                        postBody);
                // The config request comes first. A null or unsuccessful result, or a missing JSON
                // body, ends without calling ywCallBack.
                if (result != null && result.isSuccess()) {
                    final JSONObject obj = result.getJson();
                    JSONObject data;
                    if (null != obj) {
                        int code = obj.optInt("code");
                        String msg = obj.optString("message");
                        // A non-zero code stops the flow before any SMS is requested.
                        if (code != 0) {
                            ResultHandler.notifyError(code, msg, handler, ywCallBack);
                            return;
                        }
                        data = obj.optJSONObject("data");
                        String seessionKey = data.optString("sessionKey");
                        String code_new = data.optString("imgSrc");
                        boolean needValidateCode = data.optBoolean("needValidateCode");
                        // When image validation is required, the SMS is sent later through
                        // imgValidateInterface.doValidate, after the user enters the code.
                        if (needValidateCode) {
                            ResultHandler.showImgValidate(handler, imgValidateInterface, code_new, seessionKey, ywCallBack);
                        }else {
                            // The same body and request are reused, so the common params and the
                            // signature built before the config call are sent again along with the
                            // phone, type and the config's sessionKey. Uri.encode writes a space
                            // as "%20", not "+".
                            postBody.put("phone",  Uri.encode(phone1));
                            postBody.put("type", type);
                            postBody.put("sessionkey", seessionKey);
                            HttpResult result12 = request.post(UrlConfig.getSendPhoneCodeUrl(), postBody);
                            ResultHandler.handleSendPhoneCodeResult(result12, seessionKey, handler, ywCallBack);
                        }
                    }
                }
            }
        });
    }


    /**
     * optString and optLong return "" and 0 when a key is missing, so a response without these
     * fields clears the stored key. autoLogin then fails with 50001.
     */
    public void saveAutoLoginSession(JSONObject data){
        if(data != null ){
            //保存autoLoginSessionKey 和 过期时间到 sp
            String autoLoginSessionKey = data.optString("autoLoginSessionKey");
            long autoLoginExpiredTime = data.optLong("autoLoginExpiredTime");
            SpUtil.put(context,"YWLogin_AutoLoginSessionKey",autoLoginSessionKey);
            SpUtil.put(context,"YWLogin_AutoLoginExpiredTime",autoLoginExpiredTime);
        }
    }

    /**
     * Reads from SpUtil with the init context, or null if init has not run. The caller casts the
     * result, and the cast only works if the stored type matches the default's type.
     */
    public Object loadValue(String key,Object defaultValue){
        return SpUtil.get(context == null ? null : context
                ,key,defaultValue);
    }

    /**
     * 无参数的 GET 请求
     * @param ywCallBack 回调
     */
    public void queryStatus(final YWCallBack ywCallBack) {
        // A plain GET: no common params, signature or device fields are sent.
        final Handler handler = new Handler();
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                HttpRequest request = new HttpRequest();
                HttpResult result = request.get(UrlConfig.getStatusUrl());
                ResultHandler.handleStatusResult(result, handler, ywCallBack);
            }
        });
    }

    /**
     * 发送邮件链接
     * @param emailKey 邮箱 key
     * @param ywCallBack 回调
     */
    public void sendEmailCode(final String emailKey, final YWCallBack ywCallBack) {
        // The emailKey is sent unencoded under "emailkey".
        final Handler handler = new Handler();
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues postBody = buildCommonParams();
                postBody.put("emailkey", emailKey);
                HttpRequest request = new HttpRequest();
                HttpResult result = request.post(UrlConfig.getSendEmailUrl(), postBody);
                ResultHandler.handleEmailResult(result, handler, ywCallBack);
            }
        });
    }

    /**
     * 发送短信验证码
     * @param phone 手机号
     * @param type 短信类型
     * @param sessionKey 校验码的key
     * @param validateCode 图形校验码的值
     * @param ywCallBack 回调
     */
    public void sendPhoneCode(final String phone, final int type, final String sessionKey,
                              final String validateCode,final YWCallBack ywCallBack) {
        // Like requestPhoneCode, this records phone and type for a later doValidate. It skips the
        // config step and sends the SMS directly with the caller's sessionKey.
        this.phone = phone;
        this.codeType = type;
        final Handler handler = new Handler();
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues postBody = buildCommonParams();
                HttpRequest request = new HttpRequest();
                postBody.put("phone", phone);
                postBody.put("type", type);
                // "code" is added only for a non-empty image code, but "sessionkey" is always put.
                if(!TextUtils.isEmpty(validateCode)) {
                    postBody.put("code", validateCode);
                }
                postBody.put("sessionkey", sessionKey);
                HttpResult result = request.post(UrlConfig.getSendPhoneCodeUrl(), postBody);
                ResultHandler.handleSendPhoneCodeResult(result, sessionKey, handler, ywCallBack);
            }
        });
    }

    /**
     * 使用短信验证码登录
     * @param username  邮箱或者qid
     * @param accountType  账号类型
     * @param password  密码
     * @param phoneCode  验证码
     * @param phoneKey phoneKey
     * @param sessionKey 验证码的key
     * @param validateCode 图形校验码的值
     * @param ywCallBack  回调
     */
    public void loginWithPhoneCode(final String username, final int accountType,
                                    final String password, final String phoneCode, final String phoneKey,
                                   final String sessionKey, final String validateCode, final YWCallBack ywCallBack) {
        final Handler handler = new Handler();
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                // The username is sent as "account" and form-encoded, and so is the password.
                ContentValues postBody = buildCommonParams();
                try {
                    String ecodeUserName = URLEncoder.encode(username, "utf-8");
                    String ecodeUserPsw = URLEncoder.encode(password, "utf-8");
                    postBody.put("account", ecodeUserName);
                    postBody.put("password", ecodeUserPsw);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                postBody.put("accounttype", accountType);
                // Optional values are left out of the body when empty. sessionkey is always
                // present.
                if(!TextUtils.isEmpty(phoneCode)) {
                    postBody.put("phonecode", phoneCode);
                }
                if(!TextUtils.isEmpty(phoneKey)) {
                    postBody.put("phonekey", phoneKey);
                }
                postBody.put("sessionkey", sessionKey);
                if(!TextUtils.isEmpty(validateCode)) {
                    postBody.put("validatecode", validateCode);
                }
                HttpRequest httpRequest = new HttpRequest();
                HttpResult result = httpRequest.post(UrlConfig.getPhoneCodeLoginUrl(), postBody);
                ResultHandler.handlePhoneCodeLoginResult(result, handler, ywCallBack);
            }
        });
    }

    /**
     * 用短信验证码注册账号
     * @param account 手机号
     * @param type 账号类型
     * @param password 密码
     * @param phoneCode 短信验证码
     * @param phoneKey 获取短信验证码时phonekey
     * @param sessionKey 校验码的key
     * @param areaCode 手机区号
     */
    public void register(final String account, final int type, final String password, final String phoneCode,
                         final String phoneKey, final String sessionKey, final String areaCode,
                         final YWCallBack ywCallBack) {
        final Handler handler = new Handler();
        ThreadPool.getExecutor(0).submit(new Runnable() {
            @Override
            public void run() {
                ContentValues postBody = buildCommonParams();
                // Both values are form-encoded, for example "+86 1" becomes "%2B86+1".
                try {
                    postBody.put("account", URLEncoder.encode(account, "utf-8"));
                    postBody.put("password", URLEncoder.encode(password, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                postBody.put("accounttype", type);
                postBody.put("phonecode", phoneCode);
                postBody.put("phonekey", phoneKey);
                postBody.put("sessionkey", sessionKey);
                // areacode is sent only when non-empty, and the other code fields are always put.
                if (!TextUtils.isEmpty(areaCode)) {
                    postBody.put("areacode", areaCode);
                }
                HttpResult result = new HttpRequest().post(UrlConfig.getRegisterUrl(), postBody);
                // Registration results go through the login handler with the init context and
                // empty credentials.
                ResultHandler.handleLoginResult(context, "", "", result, handler, ywCallBack);
            }
        });
    }

    /**
     * 检查账号是否注册
     * @param type 账号类型
     */
    public void checkAccount(final String account, final int type, final YWCallBack ywCallBack) {
        final Handler handler = new Handler();
        // An empty account submits nothing and never calls ywCallBack.
        if (!TextUtils.isEmpty(account)) {
            ThreadPool.getExecutor(0).submit(new Runnable() {
                @Override
                public void run() {
                    ContentValues postBody = buildCommonParams();
                    try {
                        String ecodeUserName = URLEncoder.encode(account, "utf-8");
                        postBody.put("account", ecodeUserName);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    postBody.put("accounttype", type);
                    HttpRequest request = new HttpRequest();
                    HttpResult result = request.post(UrlConfig.getCheckAccountUrl(), postBody);
                    ResultHandler.handleCheckAccountResult(result, handler, ywCallBack);
                }
            });
        }
    }

    /**
     * 验证短信验证码
     * @param phoneKey 获取短信验证码时phonekey
     * @param phoneCode 短信验证码
     * @param phone 手机号
     * @param ywCallBack 回调
     */
    public void verifyPhoneCode(final String phoneKey, final String phoneCode, final String phone,final YWCallBack ywCallBack) {
        final Handler handler = new Handler();
        // Both phoneKey and phoneCode must be non-empty, otherwise nothing is sent and ywCallBack
        // is not called. phone is not checked.
        if (!TextUtils.isEmpty(phoneKey) && !TextUtils.isEmpty(phoneCode)) {
            ThreadPool.getExecutor(0).submit(new Runnable() {
                @Override
                public void run() {
                    ContentValues postBody = buildCommonParams();
                    postBody.put("phonekey", phoneKey);
                    postBody.put("phonecode", phoneCode);
                    postBody.put("phone", phone);
                    HttpRequest httpRequest = new HttpRequest();
                    HttpResult result = httpRequest.post(UrlConfig.getVerifyPhoneCodeUrl(), postBody);
                    ResultHandler.handleResult(result, handler, ywCallBack);
                }
            });
        }
    }

    /**
     * 拼接所有的参数
     */
    public String buildQueryString() {
        String result = "";
        try {
            StringBuffer signBuffer = new StringBuffer();
            String signature = Uri.encode(SignUtil.sign(signBuffer.append(params.get("imei"))
                    .append("|")
                    .append(params.get("qimei"))
                    .append("|")
                    .append(String.valueOf(System.currentTimeMillis() / 1000))
                    .toString()));
            // A missing source is sent as an empty string. The other params are concatenated as
            // they are, so a missing appid shows up as "appid=null".
            String source = URLEncoder.encode((params.get("source") == null ? "" : params.get("source").toString()), "utf-8");
            String returnurl = URLEncoder.encode("http://www.reader.example", "utf-8");
            // With appid "10", areaid "1", version "2" and ticket "0", the string is
            // "&appid=10&areaid=1&source=...&signature=...&version=2&returnurl=...&format=json&ticket=0".
            result = "&appid=" + params.get("appid") +
                    "&areaid=" + params.get("areaid") +
                    "&source=" + source +
                    "&signature=" + signature +
                    "&version=" + params.get("version") +
                    "&returnurl=" + returnurl +
                    "&format=json&ticket=" + params.get("ticket");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while signing or encoding leaves the result as the empty string.
        return result;
    }

    public int getTicket(){
        // Returns 0 when the params map or the ticket is missing; "42" gives 42. A value that is
        // not a number makes Integer.parseInt throw NumberFormatException to the caller.
        return (params != null && params.get("ticket") != null) ? Integer.parseInt(params.get("ticket").toString()) : 0;
    }
}
