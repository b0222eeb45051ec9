/*
 * Base for the per-way login helpers. It reads the login type and user id from LoginPrefs and logs
 * each step through Logger. On success or failure it reports to LoginReporter and to
 * LoginManager.notifyLoginResult, so listeners learn the outcome. Subclasses supply the user
 * object and the logged-in test, and context must be set before any method runs.
 */
package com.qq.reader.common.login.helper;

import android.content.Context;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.debug.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * What the login ways (type 50 account, type 1 QQ) share: the stored login state, the success and
 * failure reports that the rest of the app hears through {@link LoginManager}, and auto-login
 * bookkeeping.
 */
public abstract class BaseLoginHelper {
    private static final String TAG = "LoginHelper";

    /**
     * Must be set by the subclass before use; every method that reads or clears the stored state
     * passes it to LoginPrefs, and a null here fails there.
     */
    protected Context context;
    /** The user object of this login way; rebuilt from the stored state after clearLoginState. */
    protected LoginUser loginManager;
    /** Extra values sent with this helper's stat events. */
    protected Map<String, String> reportParams = new HashMap<>();

    public abstract LoginUser getLoginManager();

    /** The login type this helper stands for; by default the stored one. */
    public int getLoginType() {
        return LoginPrefs.getLoginType(context);
    }

    public abstract boolean isLoggedIn();

    /** Drops the cached user so the next getLoginManager reads the stored state afresh. */
    public void clearLoginState() {
        loginManager = null;
    }

    /** Logs this login way out: forgets the stored account. */
    public void onDestroy() {
        // The id is read before clear, so the logout report names the account that was signed in
        // and not the empty value left afterwards.
        String userId = LoginPrefs.getUserId(context);
        LoginPrefs.clear(context);
        // Dropping the cached user after the clear makes the next getLoginManager build its user
        // from the now empty state.
        clearLoginState();
        onLoginStatusChanged(false, userId);
    }

    public void onLoginStatusChanged(boolean toLogin, String userId) {
        logStep("login status", (toLogin ? "login " : "logout ") + userId);
    }

    public void prepareAutoLogin() {
        logStep("auto login", "start, type " + getLoginType());
    }

    /** A renewed login is reported to the server as a refresh. */
    public void onAutoLoginResult(boolean success) {
        logStep("auto login", success ? "ok" : "failed");
        if (success) {
            LoginReporter.reportLogin(true);
        }
    }

    public void logStep(String tag, String msg) {
        Logger.i(TAG, tag + ": " + msg);
    }

    public void onLoginSuccess(int loginType, boolean calledByMainActivity, boolean doLegacyLogin) {
        logStep("login", "success, type " + loginType);
        // The user id comes from LoginPrefs, so the account guid must be stored before this call;
        // otherwise the report carries an empty id.
        onLoginStatusChanged(true, LoginPrefs.getUserId(context));
        // false here marks a fresh login, in contrast to the true that onAutoLoginResult passes.
        LoginReporter.reportLogin(false);
        LoginManager.notifyLoginResult(true);
    }

    public void onLoginFailed(int loginType, int errCode, String errMsg, Exception e) {
        logStep("login", "failed, type " + loginType + ", code " + errCode + ", " + errMsg);
        LoginManager.notifyLoginResult(false);
    }
}
