package com.qq.reader.common.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login state: a login the server no longer accepts. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void expiredLogoutLeavesPromptPendingUntilShown() {
        ReaderApplication app = ReaderApplication.getApplicationImp();
        LoginPrefs.setLoginType(app, 50);
        LoginPrefs.setYwKey(app, "key");
        assertTrue(LoginManager.isLoggedIn());

        LoginManager.logout(LoginManager.LOGOUT_EXPIRED);
        assertFalse(LoginManager.isLoggedIn());
        assertTrue(LoginManager.isLoginExpired());

        LoginManager.markLoginExpiredShown();
        assertFalse(LoginManager.isLoginExpired());
    }
}
