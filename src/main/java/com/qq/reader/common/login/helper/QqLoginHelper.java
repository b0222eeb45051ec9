/*
 * Logs a user in through QQ Connect and turns the result into a YW login key. loginWithQq starts
 * the Tencent login with the shared QqLoginListener; the host activity must forward its result
 * through onActivityResult, which hands it to that listener. A complete token reply is saved to
 * LoginPrefs and passed to exchangeYwKey, which stores login type 1 with the returned ywGuid and
 * ywKey on the handler thread and then reports success. Every failure along the way goes into
 * onLoginFailed, which logs the step and sends one report. autoLogin later re-checks the stored
 * guid and key with the YW SDK.
 */
package com.qq.reader.common.login.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppSwitches;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.login.model.QqLoginManager;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.utils.DensityUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.login.ImgValidateInterface;
import com.ixlefen.ywlogin.login.YWCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class QqLoginHelper extends BaseLoginHelper {
  /**
   * One listener instance serves both the login call and onActivityResult, so results reach the
   * same handling code.
   */
  private QqLoginListener loginListener = new QqLoginListener();
  private Tencent tencent;
  /**
   * Set once initYwSdk has run; the flag belongs to this instance, so YwLoginHelper's own flag
   * lets YWLogin.init run a second time.
   */
  private boolean initialized;

  /**
   * Volatile so the double-checked lock in getInstance publishes a fully built helper to other
   * threads.
   */
  private static volatile QqLoginHelper instance;

  /**
   * Only the first caller's context is used; later calls return the same helper and ignore their
   * argument.
   */
  public static QqLoginHelper getInstance(Context context) {
    if (instance == null) {
      synchronized (QqLoginHelper.class) {
        if (instance == null) {
          instance = new QqLoginHelper(context);
        }
      }
    }

    return instance;
  }

  private Tencent createTencent() {
    if (tencent == null) {
      synchronized (QqLoginHelper.class) {
        if (tencent == null) {
          tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
      }
    }

    return tencent;
  }

  public QqLoginHelper(Context context) {
    // Keeps the application context, so the helper can outlive the activity that created it
    // without holding on to it.
    this.context = context.getApplicationContext();
    this.tencent = createTencent();
  }

  private void startQqLogin(Activity activity) {
    // A still-valid session is logged out first so each login starts a fresh authorization.
    if (this.tencent.isSessionValid()) {
      this.tencent.logout(activity);
    }

    // The reply arrives in loginListener only after the activity result is passed to
    // onActivityResult.
    this.tencent.login(activity, "get_simple_userinfo", loginListener);
    logStep("quick login by qq", "start");
    // Tags the report that onLoginFailed sends, so failures are marked as the quick path.
    reportParams.put("do_login_type", "quick");
  }

  private void exchangeYwKey(String accessToken, String openId) {
    // The SDK is set up on first use here, before qqConnectSdkLogin needs it.
    initYwSdk();

    logStep("quick login by qq", "start exchangeYWKey");
    YWLogin.qqConnectSdkLogin(accessToken, openId, new YWCallBack() {
      @Override
      public void onSuccess(final JSONObject jsonObject) {
        if (jsonObject != null) {
          // A reply without a code defaults to -1 and so takes the failure branch, like any
          // non-zero code.
          int errCode = jsonObject.optInt("code", -1);
          if (errCode == 0) {
            final JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
              final String ywGuid = data.optString("ywGuid");
              final String ywKey = data.optString("ywKey");
              logStep("quick login by qq", "exchangeYWKey ok");

              // Created on the thread running this callback, which must have a Looper; the posted
              // runnable comes back to that thread.
              final Handler handler = new Handler();
              // The prefs writes and the success report run only after the scheduled DB task's
              // base run finishes, and then on the handler's thread.
              ReaderDBTask task = new ReaderDBTask() {
                @Override
                public void run() {
                  super.run();

                  // Post 回创建 handler 的线程执行
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      // Type 1 and the key are stored before onLoginSuccess, so isLoggedIn already
                      // returns true when success is reported.
                      LoginPrefs.setLoginType(context, 1);
                      LoginPrefs.setYwGuid(context, ywGuid);
                      LoginPrefs.setYwKey(context, ywKey);

                      onLoginSuccess(1, false, true);
                    }
                  });
                }
              };

              TaskScheduler.getInstance().addTask(task);
            } else {
              // Every failure in the exchange reports login type 1 with code -3; only the
              // exception text tells the cases apart.
              onLoginFailed(1, -3, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                                   new Exception("yw login json data is null"));
            }
          } else {
            onLoginFailed(1, -3, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                                 new Exception("yw login code = " + errCode));
          }
        } else {
          onLoginFailed(1, -3, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                               new Exception("yw login jsonobject is null"));
        }
      }

      @Override
      public void onError(int code, String msg) {
        onLoginFailed(1, -3, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                             new Exception("yw login failed , code :" + code + " ,msg : " + msg));
      }

      @Override
      public void onVerifyCodeLogin(String verifyCode, String errorMsg) {

      }

      @Override
      public void onCheckAccount(boolean result) {

      }

      @Override
      public void onSendPhoneCheckCode(String code, String msg) {

      }

      @Override
      public void onReSendEmail(String result) {

      }

      @Override
      public void doValidate(ImgValidateInterface imgValidateInterface, String validateCodeUrl,
                             String errorText) {

      }

      @Override
      public void onGetValidateCode(String validateCode, String sid, boolean bShouldUseAlert) {

      }

      @Override
      public void onGetPhoneArea(JSONArray jsonArray) {

      }


      @Override
      public void onAutoCheckLoginStatus(int i, String s, JSONObject jsonObject) {

      }
    });
  }

  /**
   * Does its work once per instance: it builds the SDK options from device and app info,
   * initialises YWLogin with the debug switch, then sets the theme colors.
   */
  public void initYwSdk() {
    if (!initialized) {
      ContentValues options = new ContentValues();
      options.put("appid", "YOUR_YW_APP_ID");
      options.put("areaid", "3");
      options.put("source",
                  AppConfig.DeviceInfo.getChannel(ReaderApplication.getApplicationImp()));
      options.put("imei",
                  AppConfig.DeviceInfo.getImei(ReaderApplication.getApplicationImp()));
      options.put("qimei",
                  AppConfig.DeviceInfo.getImei(ReaderApplication.getApplicationImp()));
      options.put("version", DensityUtil.getVersionName(ReaderApplication.getApplicationImp()));
      options.put("devicetype", AppConstants.DEVICE_TYPE);

      options.put("osversion", "Android+VERSION.RELEASE+" + DensityUtil
          .getVersionName(ReaderApplication.getApplicationImp()) + "+" + DensityUtil
                      .getOsInfo(ReaderApplication.getApplicationImp()));

      options.put("sdkversion", "110");

      YWLogin.init(ReaderApplication.getApplicationImp(), options, AppSwitches.isDebug);

      ContentValues themeOptions = new ContentValues();
      themeOptions.put("slideBarColor", "#3399ff");      // 范围在 00-ff
      themeOptions.put("submitBtnBgColor", "#3399ff");   // 范围在 00-ff
      themeOptions.put("submitBtnTextColor", "#ffffff"); // 字体颜色 范围在00-ff

      YWLogin.setThemeColorValues(themeOptions); // 主题相关配置统一在此配置

      // Set last, so an exception before this point leaves the flag false and the next call tries
      // again.
      initialized = true;
    }
  }

  public void onActivityResult(Activity activity, int requestCode,
                               int resultCode, Intent data) {
    // Must receive every activity result from the QQ login screen; a false return from Tencent is
    // treated as a failed login.
    if (!Tencent.onActivityResultData(requestCode, resultCode,
                                             data, loginListener)) {
      onLoginFailed(1, -3, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5",
                           new Exception("loginListener is null"));
    }
  }

  public void loginWithQq(Activity activity, Bundle options) {
    startQqLogin(activity);
  }

  @Override
  public void onLoginSuccess(int loginType, boolean calledByMainActivity, boolean doLegacyLogin) {
    super.onLoginSuccess(loginType, calledByMainActivity, doLegacyLogin);

    logStep("quick login by qq", "loginSuccess");
  }

  /**
   * Logs and then sends one report with the quick-login params; e must be non-null because its
   * message is read.
   */
  @Override
  public void onLoginFailed(int loginType, int errCode, String errMsg, Exception e) {
    super.onLoginFailed(loginType, errCode, errMsg, e);

    logStep("quick login by qq", "loginFailed :"
                                         + "login type =" + loginType
                                         + ", errCode =" + errCode
                                         + ", errMsg=" + errMsg
                                         + ", exception = " + e.getMessage());

    RDM.onUserAction("event_login_by_qq", false, 0, 0, reportParams, true, false, context);
  }

  /**
   * Besides the base handling, clears the stored QQ access token, openid and pay token.
   */
  @Override
  public void onLoginStatusChanged(boolean toLogin, String userId) {
    super.onLoginStatusChanged(toLogin, userId);
    LoginPrefs.setAccessToken(context, "");
    LoginPrefs.setOpenId(context, "");
    LoginPrefs.setPayToken(context, "");

    logStep("quick login by qq", "logout");
  }

  /**
   * True only when the stored type is 1 and a YW key exists, so a type-50 login made by
   * YwLoginHelper does not count here.
   */
  @Override
  public boolean isLoggedIn() {
    return LoginPrefs.getLoginType(context) == 1 &&
           LoginPrefs.getYwKey(context).length() > 0;
  }

  @Override
  public LoginUser getLoginManager() {
    // Rebuilt when missing or when the global reload flag is set; the flag is reset, so one
    // request causes one rebuild.
    if (loginManager == null || AppConfig.reloadLoginManager) {
      AppConfig.reloadLoginManager = false;
      loginManager = new QqLoginManager();
    }

    return loginManager;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Receives the QQ Connect result and either passes the token on or turns the problem into
   * onLoginFailed.
   */
  private class QqLoginListener implements IUiListener {

    @Override
    public void onComplete(Object values) {
      logStep("quick login by qq", "openconnect login complete");
      // Null and empty replies are both routed to onError, so they fail with the same type and
      // code as SDK errors.
      if (values == null) {
        onError(new UiError(-1, "onpenconnect onComplete response is null", null));
        return;
      }

      if (((JSONObject) values).length() == 0) {
        onError(new UiError(-1, "onpenconnect onComplete response length is 0", null));
      } else {
        handleToken((JSONObject) values);
      }
    }

    /**
     * Needs access_token, expires_in and openid all non-empty; pay_token is stored even if empty.
     * For a reply holding only access_token and expires_in, the error text ends with their names,
     * such as ["access_token","expires_in"].
     */
    protected void handleToken(JSONObject values) {
      String accessToken = values.optString("access_token");
      String expiresIn = values.optString("expires_in");
      String openId = values.optString("openid");
      String payToken = values.optString("pay_token");
      if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(openId)) {
        // Saved on the Tencent instance and in LoginPrefs before the exchange;
        // onLoginStatusChanged clears the prefs copies.
        tencent.setAccessToken(accessToken, expiresIn);
        tencent.setOpenId(openId);

        LoginPrefs.setAccessToken(context, accessToken);
        LoginPrefs.setOpenId(context, openId);
        LoginPrefs.setPayToken(context, payToken);

        logStep("quick login by qq", "openconnect login ok, got Token");

        exchangeYwKey(accessToken, openId);
      } else {
        String content;
        try {
          // 只记录字段名，不记录令牌内容
          content = String.valueOf(values.names());
        } catch (Throwable t) {
          // If listing the names throws, the message carries the text null instead.
          content = null;
        }

        onError(new UiError(-1, "openconnect tokenerror," + content, null));
      }
    }

    @Override
    public void onError(UiError e) {
      onLoginFailed(1, -3, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                           new Exception("openconnect login error :" + e.errorMessage));
    }

    /**
     * Cancel is reported with the same type and code as an error; only the message differs.
     */
    @Override
    public void onCancel() {
      onLoginFailed(1, -3, "\u767b\u5f55\u53d6\u6d88",
                           new Exception("openconnect login cancel"));
    }
  }

  /**
   * Asks no user input: it sends the stored ywGuid and ywKey to the YW SDK and reports the outcome
   * through onAutoLoginResult.
   */
  public void autoLogin(boolean calledByMainActivity) {
    if (calledByMainActivity) {
      prepareAutoLogin();
    }

    YWCallBack ywCallBack = new YWCallBack() {
      @Override
      public void onSuccess(JSONObject result) {

      }

      // Empty here, so an SDK error produces no onAutoLoginResult call from this callback.
      @Override
      public void onError(int code, String msg) {
      }

      @Override
      public void onAutoCheckLoginStatus(int code, String msg, JSONObject result) {
        // Success needs code 0 and a data object; only then are type 1 and the new guid and key
        // stored, before the result is reported.
        boolean success = false;
        if (result != null && result.optInt("code", -1) == 0) {
          JSONObject jsonInfo = result.optJSONObject("data");
          if (jsonInfo != null) {
            success = true;
            String ywGuid = jsonInfo.optString("ywGuid");
            String ywKey = jsonInfo.optString("ywKey");

            LoginPrefs.setLoginType(context, 1);
            LoginPrefs.setYwGuid(context, ywGuid);
            LoginPrefs.setYwKey(context, ywKey);
          }
        }

        onAutoLoginResult(success);
      }

      @Override
      public void onVerifyCodeLogin(String verifyCode, String errorMsg) {

      }

      @Override
      public void onCheckAccount(boolean result) {

      }

      @Override
      public void onSendPhoneCheckCode(String code, String msg) {

      }

      @Override
      public void onReSendEmail(String result) {

      }

      @Override
      public void doValidate(ImgValidateInterface imgValidateInterface, String validateCodeUrl,
                             String errorText) {

      }

      @Override
      public void onGetValidateCode(String validateCode, String sid, boolean bShouldUseAlert) {

      }

      @Override
      public void onGetPhoneArea(JSONArray jsonArray) {

      }

    };

    String ywGuid = LoginPrefs.getYwGuid(context);
    String ywKey = LoginPrefs.getYwKey(context);
    // An empty or non-numeric stored guid makes parseLong throw; that is only logged, so
    // onAutoLoginResult is not called in that case.
    try {
      YWLogin.autoCheckLoginStatus(Long.parseLong(ywGuid), ywKey, ywCallBack);
    } catch (Throwable t) {
      logStep("quick login by qq", "autoCheckLoginStatus exception " + t.getMessage());
      Logger.w("QQLoginHelper", t.getMessage());
    }
  }
}
