/*
 * Exercises phone login against the stub server's account host. setUp starts the server,
 * initialises the login SDK and builds the phone screen. requestCode types the phone number, taps
 * for a code and reads back the code the stub stored. The tests cover the route from LoginManager
 * to this screen, a good code, a wrong code and a missing phone number, checking results, toasts
 * and the stub's request log.
 */
package com.qq.reader.activity;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixlefen.fangtang.R;
import com.ixlefen.ywlogin.ui.activity.LoginActivity;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.helper.YwLoginHelper;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The phone login screen against the account host's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPhoneActivityTest {
    /** The stand-in's account for its default user has this phone. */
    private static final String PHONE = "13800001001";

    private StubServer server;
    private RegisterPhoneActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Runs before the activity is built, so the screen is created with the SDK already
        // initialised.
        YwLoginHelper.getInstance().initYwSdk();
        activity = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the phone, asks for the code and returns the code the stand-in sent. */
    private String requestCode() throws Exception {
        type(R.id.login_edit_account, PHONE);
        activity.findViewById(R.id.mPhoneAuthCodeTextView).performClick();
        // The request is asynchronous. A non-null private phoneToken marks that the code request
        // came back, and only then has the stub recorded the code.
        waitFor(() -> ReflectionHelpers.getField(activity, "phoneToken") != null);
        // The first account_codes row for this phone holds the code the stub sent. assertNotNull
        // fails here if none was stored.
        JSONObject sent = server.data().first("account_codes", "phone", PHONE);
        assertNotNull(sent);
        return sent.getString("code");
    }

    @Test
    public void startLoginOpensTheLoginScreenWhichOpensThePhoneScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(LoginManager.startLogin(host));
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        screen.findViewById(com.ixlefen.ywlogin.ui.R.id.desc).performClick();
        Intent phone = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Compared through resolveActivity, so the check holds whatever form the intent takes, as
        // long as it resolves to the phone screen.
        assertEquals(RegisterPhoneActivity.class.getName(),
                screen.getPackageManager().resolveActivity(phone, 0).activityInfo.name);
    }

    @Test
    public void phoneLoginWithTheSentCodeLogsIn() throws Exception {
        type(R.id.login_auth_code_edit_pwd, requestCode());
        activity.findViewById(R.id.login_btn_login).performClick();
        // Login succeeds asynchronously, and the screen finishing is the signal to read its
        // result.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // As ReaderBaseActivity hands the login screen's result on.
        LoginManager.onLoginActivityResult(Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertTrue(LoginManager.isLoggedIn());
        // User 1001 is the stub's account that holds PHONE.
        assertEquals("1001", LoginManager.getLoginUser().getUserId());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() throws Exception {
        String sent = requestCode();
        // Picks a code that always differs from the one sent.
        type(R.id.login_auth_code_edit_pwd, sent.equals("111111") ? "222222" : "111111");
        activity.findViewById(R.id.login_btn_login).performClick();
        // Polls until the latest toast carries the error code. The exact text is asserted after.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("-11002"));

        assertEquals("验证码错误(-11002)", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(LoginManager.isLoggedIn());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() throws Exception {
        // The request count before the tap. An equal count afterwards means the empty phone number
        // was caught on the device.
        int before = server.requests().size();
        type(R.id.login_auth_code_edit_pwd, "123456");
        activity.findViewById(R.id.login_btn_login).performClick();
        waitFor(() -> "手机号码不能为空".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(before, server.requests().size());
    }
}
