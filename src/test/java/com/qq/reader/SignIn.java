/*
 * Puts the app into a signed-in or signed-out state for tests. It does this either by writing the
 * login preferences directly or by going through the real LoginActivity and returning its result
 * to the caller.
 */
package com.qq.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixlefen.ywlogin.ui.activity.LoginActivity;
import com.qq.reader.common.login.define.LoginPrefs;

import org.robolectric.Robolectric;

/** Signs the app in as a user of the backend stand-in, as a finished sign-in leaves it. */
public final class SignIn {
    private SignIn() {
    }

    /** Signs the app in as the user uid (no uid: signs it out). */
    public static void signIn(String uid) {
        Context app = ReaderApplication.getApplicationImp();
        // Any non-null uid gets login type 50 and the fixed key; null restores type 0 and empty
        // strings.
        LoginPrefs.setLoginType(app, uid == null ? 0 : 50);
        LoginPrefs.setYwKey(app, uid == null ? "" : "key");
        LoginPrefs.setYwGuid(app, uid == null ? "" : uid);
    }

    /**
     * Signs in on the login screen that from started (its intent login) with the account's name and
     * password, and hands the screen's result back to from.
     */
    public static void onTheLoginScreen(Activity from, Intent login, String username, String password)
            throws InterruptedException {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) screen.findViewById(com.ixlefen.ywlogin.ui.R.id.mNickNameEditText)).setText(username);
        ((TextView) screen.findViewById(com.ixlefen.ywlogin.ui.R.id.mPwdEditText)).setText(password);
        screen.findViewById(com.ixlefen.ywlogin.ui.R.id.mLoginTextView).performClick();
        // The login screen finishes when sign-in ends, and waiting for that makes its result code
        // and intent final before they are read.
        WaitFor.waitFor("the login", screen::isFinishing);
        // receiveResult matches login to the request that from made, so from gets onActivityResult
        // as it would after a real launch; login must be the intent that from started for a
        // result.
        shadowOf(from).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
