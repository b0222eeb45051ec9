/*
 * Drives YWLogin against StubServer in two ways: directly through its API, with a callback that
 * records each ending as a string, and through LoginActivity by typing and clicking while counting
 * toasts. Both tests step the main looper with waitFor between requests, so each request ends
 * before the next starts and the recorded order matches the call order. The second test reads the
 * expected picture code from the server's account_checks data rather than guessing it.
 */
package com.ixlefen.ywlogin.login;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.widget.EditText;

import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.ui.R;
import com.ixlefen.ywlogin.ui.activity.LoginActivity;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The account library's requests against the account host's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

    /** Records how each request ended. */
    static class Heard implements YWCallBack {
        /**
         * Only these three callbacks record anything; the rest accept and ignore their calls, so
         * the tests await only success, error and account results.
         */
        final List<String> calls = new ArrayList<>();

        public void onSuccess(JSONObject json) { calls.add("success"); }
        public void onError(int code, String msg) { calls.add("error " + code); }
        public void onCheckAccount(boolean hasAccount) { calls.add("account " + hasAccount); }
        public void onReSendEmail(String msg) { }
        public void onSendPhoneCheckCode(String phoneKey, String sessionKey) { }
        public void onVerifyCodeLogin(String codeUrl, String sessionKey) { }
        public void onAutoCheckLoginStatus(int code, String msg, JSONObject json) { }
        public void doValidate(ImgValidateInterface validateInterface, String codeUrl, String sessionKey) { }
        public void onGetValidateCode(String codeUrl, String sessionKey, boolean need) { }
        public void onGetPhoneArea(JSONArray areas) { }
    }

    @Test
    public void laterRequestsCarryNoEarlierPasswordOrCode() throws Exception {
        StubServer server = StubServer.start();
        ContentValues common = new ContentValues();
        common.put("appid", "1");
        common.put("imei", "test-imei");
        // The common values given at init are what the later body check expects to find, as
        // appid=1.
        YWLogin.init(RuntimeEnvironment.getApplication(), common, false);
        Heard heard = new Heard();

        YWLogin.pwdLogin(null, "reader1001", "not-the-password", heard);
        // Each wait needs the call count to grow by one before the next request starts, so the
        // three results land in call order.
        waitFor(() -> heard.calls.size() == 1);
        YWLogin.phoneLogin("no-key", "13800001001", "123456", heard);
        waitFor(() -> heard.calls.size() == 2);
        YWLogin.checkAccount("13800001001", 101, heard);
        waitFor(() -> heard.calls.size() == 3);
        // The wrong password and the phone login with the key no-key are both expected to end as
        // errors, and the account check is expected to report an existing account.
        assertEquals(Arrays.asList("error -10001", "error -11002", "account true"), heard.calls);

        // Reads the body of the last request, the account check, to show that fields from the two
        // earlier logins are not carried into it.
        String body = server.lastRequest("/account/check-account").bodyText();
        assertTrue(body.contains("appid=1"));
        assertFalse(body, body.contains("password"));
        assertFalse(body, body.contains("phonecode"));
    }

    /** The login screen: after three wrong passwords it asks the picture code; a wrong code shows why with a new picture. */
    @Test
    public void afterRepeatedWrongPasswordsTheScreenAsksThePictureCodeAndAWrongCodeSaysSo() throws Exception {
        StubServer server = StubServer.start();
        server.data().insert("accounts", new JSONObject().put("ywGuid", "2161").put("username", "reader2161")
                .put("password", "right-one").put("phone", "13800002161"));
        YWLogin.init(RuntimeEnvironment.getApplication(), new ContentValues(), false);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.mNickNameEditText)).setText("reader2161");
        // Three wrong passwords are followed by the right one; even the right one is expected to
        // be refused with a request for the picture code.
        for (String password : new String[] {"wrong", "wrong", "wrong", "right-one"}) {
            // The toast count is taken before each click, so each pass waits for its own new toast
            // rather than one left over from the previous pass.
            int toasts = ShadowToast.shownToastCount();
            ((EditText) screen.findViewById(R.id.mPwdEditText)).setText(password);
            screen.findViewById(R.id.mLoginTextView).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
        }
        assertEquals("请输入图片验证码(-10002)", ShadowToast.getTextOfLatestToast());
        // The first pass types a wrong code and expects the error toast; the second pass (null)
        // types the right code and expects the screen to finish.
        for (String expected : new String[] {"验证码错误(-10002)", null}) {
            Dialog picture = ShadowDialog.getLatestDialog();
            assertTrue(picture.isShowing());
            // The answer is read again on each pass, since a wrong code shows a new picture whose
            // answer may differ.
            String answer = server.data().find("account_checks", c -> c.optString("ywGuid").equals("2161")).get(0).optString("answer");
            ((EditText) picture.findViewById(R.id.image_validate_edittext)).setText(expected == null ? answer : answer + "0");
            picture.findViewById(R.id.ok).performClick();
            waitFor(() -> expected == null ? screen.isFinishing() : expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
