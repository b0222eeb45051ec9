package com.qq.reader;

import android.content.Context;

import com.qq.reader.common.login.define.LoginPrefs;

/** Signs the app in as a user of the backend stand-in, as a finished sign-in leaves it. */
public final class SignIn {
    private SignIn() {
    }

    /** Signs the app in as the user uid (no uid: signs it out). */
    public static void signIn(String uid) {
        Context app = ReaderApplication.getApplicationImp();
        LoginPrefs.setLoginType(app, uid == null ? 0 : 50);
        LoginPrefs.setYwKey(app, uid == null ? "" : "key");
        LoginPrefs.setYwGuid(app, uid == null ? "" : uid);
    }
}
