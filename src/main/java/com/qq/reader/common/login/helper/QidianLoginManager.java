/*
 * Manages login state for login type 50 as a single shared instance tied to the application
 * context. isLoggedIn checks the type and user id stored in LoginPrefs. getLoginService builds a
 * new LoginUser when none exists or when AppConfig flags a user change. initYWLogin configures the
 * YWLogin SDK once, with device and app parameters and theme colours. onLoginResult clears the
 * login cache after the base class has handled the result.
 */
package com.qq.reader.common.login.helper;

import android.content.ContentValues;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppSwitches;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.login.model.DefaultLoginService;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.utils.DensityUtil;
import com.ixlefen.ywlogin.YWLogin;

/**
 * 起点账号登录
 */
public class QidianLoginManager extends BaseLoginHelper {

    /**
     * Set only after both YWLogin calls return, so a call that throws earlier leaves it false and
     * the next call starts over.
     */
    private boolean initialized = false;

    private QidianLoginManager() {

        // Uses the application context because the singleton lives as long as the process.
        context = ReaderApplication.getApplicationImp().getApplicationContext();
    }

    public static QidianLoginManager getInstance() {

        return SingletonHolder.INSTANCE;
    }

    @Override
    public LoginUser getLoginService(){

        // Clearing the flag before creating the service means one change notice yields one new
        // DefaultLoginService. Later calls reuse it until the flag is set again.
        if (loginUser == null || AppConfig.loginUserChanged) {
            AppConfig.loginUserChanged = false;
            loginUser = new DefaultLoginService();
        }
        return loginUser;
    }

    @Override
    public int getLoginType() {
        return 50;
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public boolean isLoggedIn() {
        // Both checks must pass. A stored type of 50 with an empty user id counts as logged out,
        // and so does a non-empty id stored under another type.
        return (LoginPrefs.getLoginType(context) == 50 &&
                LoginPrefs.getUserId(context).length() > 0);
    }

    @Override
    public void onLogout() {
        super.onLogout();
    }

    /**
     * 设置登录需传递的参数
     */
    public void initYWLogin() {
        // Later calls return here, so the parameters and colours from the first successful call
        // stay in effect.
        if(initialized) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("appid", "54");
        values.put("areaid", "3");
        values.put("source", AppConfig.DeviceInfo.getChannel(ReaderApplication.getApplicationImp()));
        values.put("imei", AppConfig.DeviceInfo.getImei(ReaderApplication.getApplicationImp()));
        // qimei gets the same IMEI value as imei.
        values.put("qimei", AppConfig.DeviceInfo.getImei(ReaderApplication.getApplicationImp()));
        values.put("version", DensityUtil.getVersionName(ReaderApplication.getApplicationImp()));
        values.put("devicetype", AppConstants.DEVICE_TYPE);
        // Joins a fixed prefix, the app version name and the OS info with '+' separators.
        values.put("osversion", "Android+VERSION.RELEASE+" + DensityUtil.getVersionName(ReaderApplication.getApplicationImp()) + "+" + DensityUtil.getOsInfo(ReaderApplication.getApplicationImp()));
        values.put("sdkversion", "110");
        // The third argument to YWLogin.init follows AppSwitches.isDebug.
        if (AppSwitches.isDebug){
            YWLogin.init(ReaderApplication.getApplicationImp(), values, true);
        } else {
            YWLogin.init(ReaderApplication.getApplicationImp(), values, false);
        }

        ContentValues valuesColor = new ContentValues();
        // 滑动条颜色
        valuesColor.put("slideBarColor", "#3399ff");
        // 滑动验证的正确按钮颜色
        valuesColor.put("submitBtnBgColor", "#3399ff");
        // 滑动验证中验证按钮字体颜色
        valuesColor.put("submitBtnTextColor", "#ffffff");
        // The colours are applied after YWLogin.init has been called with the parameters.
        YWLogin.setThemeColorValues(valuesColor);
        initialized = true;
    }

    public String getNickName() {
        return LoginPrefs.getNickName(context);
    }

    @Override
    public void onLoginResult(boolean success, String errorMessage) {
        super.onLoginResult(success, errorMessage);
        // The cache is cleared whether success is true or false, and only after the base handling
        // runs.
        LoginPrefs.setLoginCache(context, null);
    }


    /**
     * The JVM creates INSTANCE once, when getInstance first touches this holder class.
     */
    private static class SingletonHolder {
        private static final QidianLoginManager INSTANCE = new QidianLoginManager();
    }
}
