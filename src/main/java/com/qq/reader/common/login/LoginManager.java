/*
 * Static entry point for the login state, which LoginPrefs keeps through the application context.
 * Screens call startLogin, the screen's result comes back through onLoginActivityResult to the
 * installed LoginStarter, and that part calls notifyLoginResult to tell the registered
 * LoginCallbacks. logout with LOGOUT_EXPIRED sets the expired flag, which stays pending until
 * markLoginExpiredShown or clearLoginExpired resets it.
 */
package com.qq.reader.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.login.model.LoginUser;

/**
 * The login state of the app: who is logged in (kept by {@link LoginPrefs}), whether a login was
 * lost and should be asked for again, and the way into signing in. Signing in itself belongs to
 * the sign-in screens, which fill the {@link LoginStarter} hook.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";

    /** Request code of the login screen; its result comes back to ReaderBaseActivity. */
    public static final int REQUEST_CODE_LOGIN = 4099;

    /** Logout reason: the server no longer accepts the login. */
    public static final int LOGOUT_EXPIRED = -1;

    /** Filled by the sign-in part: opens its login screen and takes the screen's result. */
    public interface LoginStarter {
        void startLogin(Activity activity);

        void onLoginActivityResult(int resultCode, Intent data);
    }

    /**
     * Only one starter is kept; a later setLoginStarter replaces the earlier one.
     */
    private static LoginStarter loginStarter;
    private static final LoginUser loginUser = new LoginUser();

    private static Context context() {
        return ReaderApplication.getApplicationImp();
    }

    public static void setLoginStarter(LoginStarter starter) {
        loginStarter = starter;
    }

    /** Opens the login screen; returns false (and logs) while no sign-in is in the build. */
    public static boolean startLogin(Activity activity) {
        if (loginStarter == null) {
            Log.w(TAG, "startLogin: no sign-in screen in the build");
            return false;
        }
        loginStarter.startLogin(activity);
        return true;
    }

    /** Hands the login screen's result to the sign-in part, which stores the account. */
    public static void onLoginActivityResult(int resultCode, Intent data) {
        // With no starter installed, the result is dropped.
        if (loginStarter != null) {
            loginStarter.onLoginActivityResult(resultCode, data);
        }
    }

    /**
     * Copy-on-write lets a listener remove itself inside onLoginResult; the loop walks a snapshot,
     * so notifying never fails midway.
     */
    private static final java.util.List<LoginCallback> loginListeners =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void addLoginListener(LoginCallback listener) {
        // There is no duplicate check, so a listener added twice is called twice per result.
        loginListeners.add(listener);
    }

    public static void removeLoginListener(Object listener) {
        loginListeners.remove(listener);
    }

    /** Called by the sign-in part when a login has ended. */
    public static void notifyLoginResult(boolean success) {
        for (LoginCallback listener : loginListeners) {
            listener.onLoginResult(success ? 1 : 0);
        }
    }

    /** Logged in when a login type and the account's key are stored. */
    public static boolean isLoggedIn() {
        Context context = context();
        // Both parts must be present, so a type of -1 (none chosen) with no key still reads as
        // logged out.
        return LoginPrefs.getLoginType(context) != 0 && !TextUtils.isEmpty(LoginPrefs.getYwKey(context));
    }

    public static LoginUser getLoginUser() {
        // One shared object for the whole app; it is never replaced.
        return loginUser;
    }

    /**
     * Forgets the account. A login that the server no longer accepts ({@link #LOGOUT_EXPIRED})
     * also leaves the "login lost" prompt pending.
     */
    public static void logout(int reason) {
        Context context = context();
        LoginPrefs.clear(context);
        if (reason == LOGOUT_EXPIRED) {
            // The flag is set after the clear, so it survives whatever the clear removes.
            LoginPrefs.setLoginExpired(context, true);
        }
    }

    /** Sets the way of the next login (-1: none chosen yet; the login screen asks). */
    public static void setLoginType(int type) {
        LoginPrefs.setLoginType(context(), type);
    }

    public static boolean isLoginExpired() {
        return LoginPrefs.isLoginExpired(context());
    }

    public static void clearLoginExpired() {
        LoginPrefs.setLoginExpired(context(), false);
    }

    /** The "login lost" prompt was shown; it is not shown again for this loss. */
    public static void markLoginExpiredShown() {
        // Resets the same flag as clearLoginExpired.
        clearLoginExpired();
    }

    /**
     * On an upgrade from an old version: a login stored without the account's key (the old
     * format) is dropped, so the user signs in again.
     */
    public static void upgradeLogin(Context context) {
        // A stored type with an empty key is exactly what isLoggedIn rejects, so this clears a
        // login that could never count as signed in.
        if (LoginPrefs.getLoginType(context) != 0 && TextUtils.isEmpty(LoginPrefs.getYwKey(context))) {
            LoginPrefs.clear(context);
        }
    }
}
