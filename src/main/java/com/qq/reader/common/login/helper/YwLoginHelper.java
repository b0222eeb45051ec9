/*
 * Singleton helper for account login through the YW login SDK under login type 50. startLogin
 * initialises the SDK and opens its login screen; when that screen returns RESULT_OK,
 * saveLoginResult stores the returned key and guid, clears the previous state and reports success.
 * autoLogin re-checks the stored guid and key with the SDK and reports through onAutoLoginResult.
 * It shares the ywGuid and ywKey prefs with the QQ helper, and the stored login type decides which
 * helper's isLoggedIn accepts them.
 */
package com.qq.reader.common.login.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.RegisterPhoneActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppSwitches;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.login.model.YwLoginManager;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.utils.DensityUtil;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.login.ImgValidateInterface;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.ui.constans.LoginConstance;
import com.ixlefen.ywlogin.ui.helper.LoginHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class YwLoginHelper extends BaseLoginHelper implements LoginManager.LoginStarter {

  /**
   * Private and bound to the application context, so only the holder instance exists and no
   * activity is retained.
   */
  private YwLoginHelper() {
    this.context = ReaderApplication.getApplicationImp().getApplicationContext();
  }

  public static YwLoginHelper getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private boolean initialized = false;

  /**
   * The holder class is loaded on the first getInstance call, which builds the instance lazily and
   * only once without explicit locks.
   */
  private static class SingletonHolder {
    private static final YwLoginHelper INSTANCE = new YwLoginHelper();
  }

  @Override
  public LoginUser getLoginManager() {
    if (loginManager == null || AppConfig.reloadLoginManager) {
      AppConfig.reloadLoginManager = false;
      loginManager = new YwLoginManager();
    }
    return loginManager;
  }

  @Override
  public int getLoginType() {
    // Matches the type written by saveLoginResult and autoLogin and checked by isLoggedIn.
    return 50;
  }

  @Override
  public void clearLoginState() {
    super.clearLoginState();
  }

  @Override
  public boolean isLoggedIn() {
    // True only for type 50 with a non-empty key, so a type-1 QQ login does not count here.
    return LoginPrefs.getLoginType(this.context) == 50 &&
           LoginPrefs.getYwKey(this.context).length() > 0;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /** Opens the account login screen; its result comes back through onLoginActivityResult. */
  @Override
  public void startLogin(Activity activity) {
    // The SDK must be initialised before its login activity starts.
    initYwSdk();
    LoginHelper.startYWLoginActivity(activity, LoginManager.REQUEST_CODE_LOGIN);
  }

  @Override
  public void onLoginActivityResult(int resultCode, Intent data) {
    // Cancel or any other result code leaves stored state unchanged.
    if (resultCode == Activity.RESULT_OK) {
      saveLoginResult(data);
    }
  }

  public void startRegisterPhone(Activity act, Bundle options) {

    Intent intent = new Intent();
    intent.setClass(act, RegisterPhoneActivity.class);
    act.startActivityForResult(intent, 4099);
  }

  /**
   * 注册成功的回调
   */
  public void saveLoginResult(Intent data) {
    // A null intent is ignored. A missing guid defaults to 0, so the stored guid, login guid and
    // nickname would all read "0"; the nickname is always set to the guid text.
    if (data != null) {
      String ywKey = data.getStringExtra(LoginConstance.YWKEY);
      long mYwGuid = data.getLongExtra(LoginConstance.YWGUID, 0);

      LoginPrefs.setLoginType(ReaderApplication.getApplicationImp(), 50);
      LoginPrefs.setYwGuid(ReaderApplication.getApplicationImp(), mYwGuid + "");
      LoginPrefs.setYwKey(ReaderApplication.getApplicationImp(), ywKey);

      LoginPrefs.setLoginGuid(ReaderApplication.getApplicationImp(), mYwGuid + "");
      LoginPrefs.setNickName(ReaderApplication.getApplicationImp(), mYwGuid + "");

      // Called after the new values are written; success is then reported as type 50 with
      // calledByMainActivity true.
      this.clearLoginState();
      getInstance().onLoginSuccess(50, true, false);
    }
  }

  /**
   * Same one-time setup as the QQ helper's, with its own flag; the debug switch picks which init
   * call runs.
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

      if (AppSwitches.isDebug) {
        YWLogin.init(ReaderApplication.getApplicationImp(), options, true);
      } else {
        YWLogin.init(ReaderApplication.getApplicationImp(), options, false);
      }

      ContentValues themeOptions = new ContentValues();
      themeOptions.put("slideBarColor", "#3399ff");      // 范围在 00-ff
      themeOptions.put("submitBtnBgColor", "#3399ff");   // 范围在 00-ff
      themeOptions.put("submitBtnTextColor", "#ffffff"); // 字体颜色 范围在00-ff

      YWLogin.setThemeColorValues(themeOptions); // 主题相关配置统一在此配置

      // Set last, so a failure above leaves the flag false and a later call retries.
      initialized = true;
    }
  }

  /**
   * Returns the stored YW key regardless of which login type wrote it.
   */
  public String getLoginKey() {
    return LoginPrefs.getYwKey(context);
  }

  @Override
  public void onLoginStatusChanged(boolean toLogin, String userId) {
    super.onLoginStatusChanged(toLogin, userId);
    // Beyond the base handling, this resets the login guid to null.
    LoginPrefs.setLoginGuid(context, null);
  }

  public void autoLogin(boolean calledByMainActivity) {
    if (calledByMainActivity) {
      prepareAutoLogin();
    }

    YWCallBack ywCallBack = new YWCallBack() {
      @Override
      public void onSuccess(JSONObject result) {

      }

      @Override
      public void onError(int code, String msg) {
        // Unlike the QQ helper, an SDK error here reports a failed auto login.
        onAutoLoginResult(false);
      }

      @Override
      public void onAutoCheckLoginStatus(int code, String msg, JSONObject result) {
        boolean success = false;
        // Success needs code 0 and a data object; then type 50, the guid, the key and the login
        // guid are stored before the result is reported.
        if (result != null && result.optInt("code", -1) == 0) {
          JSONObject jsonInfo = result.optJSONObject("data");
          if (jsonInfo != null) {
            success = true;
            String ywGuid = jsonInfo.optString("ywGuid");
            String ywKey = jsonInfo.optString("ywKey");

            LoginPrefs.setLoginType(context, 50);
            LoginPrefs.setYwGuid(context, ywGuid);
            LoginPrefs.setYwKey(context, ywKey);
            LoginPrefs.setLoginGuid(context, ywGuid);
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
    // No catch here: an empty or non-numeric stored guid makes parseLong throw
    // NumberFormatException out of autoLogin.
    YWLogin.autoCheckLoginStatus(Long.parseLong(ywGuid), ywKey, ywCallBack);
  }
}
