package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A screen that asked for a login runs its parked task with the login's result. */
@RunWith(RobolectricTestRunner.class)
public class ReaderBaseActivityTest {

    @After
    public void tearDown() {
        LoginManager.setLoginStarter(null);
    }

    @Test
    public void loginResultRunsParkedTask() {
        final ReaderBaseActivity activity = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        LoginManager.setLoginStarter(new LoginManager.LoginStarter() {
            @Override
            public void startLogin(Activity from) {
                from.startActivityForResult(new Intent("login"), LoginManager.REQUEST_CODE_LOGIN);
            }

            @Override
            public void onLoginActivityResult(int resultCode, Intent data) {
                LoginPrefs.setLoginType(activity, 50);
                LoginPrefs.setYwKey(activity, data.getStringExtra("key"));
            }
        });
        final int[] result = {-1};
        activity.setLoginNextTask(new LoginCallback() {
            @Override
            public void onLoginResult(int r) {
                result[0] = r;
            }
        });

        activity.startLogin();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("key", "k1"));

        assertEquals(ReaderBaseActivity.LOGIN_RESULT_OK, result[0]);
    }
}
