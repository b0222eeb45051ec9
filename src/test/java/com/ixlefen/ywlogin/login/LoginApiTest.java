package com.ixlefen.ywlogin.login;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import com.ixlefen.ywlogin.YWLogin;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The account library's requests against the account host's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

    /** Records how each request ended. */
    static class Heard implements YWCallBack {
        final List<String> calls = new ArrayList<>();
        String sessionKey;

        public void onSuccess(JSONObject json) { calls.add("success"); }
        public void onError(int code, String msg) { calls.add("error " + code); }
        public void onCheckAccount(boolean hasAccount) { calls.add("account " + hasAccount); }
        public void onReSendEmail(String msg) { }
        public void onSendPhoneCheckCode(String phoneKey, String sessionKey) { }
        public void onVerifyCodeLogin(String codeUrl, String sessionKey) {
            this.sessionKey = sessionKey;
            calls.add("picture " + !codeUrl.isEmpty());
        }
        public void onAutoCheckLoginStatus(int code, String msg, JSONObject json) { }
        public void doValidate(ImgValidateInterface validateInterface, String codeUrl, String sessionKey) { }
        public void onGetValidateCode(String codeUrl, String sessionKey, boolean need) { }
        public void onGetPhoneArea(JSONArray areas) { }

        String await(int count) throws InterruptedException {
            waitFor(() -> calls.size() >= count);
            return calls.get(count - 1);
        }
    }

    @Test
    public void laterRequestsCarryNoEarlierPasswordOrCode() throws Exception {
        StubServer server = StubServer.start();
        ContentValues common = new ContentValues();
        common.put("appid", "1");
        common.put("imei", "test-imei");
        YWLogin.init(RuntimeEnvironment.getApplication(), common, false);
        Heard heard = new Heard();

        YWLogin.pwdLogin(null, "reader1001", "not-the-password", heard);
        assertEquals("error -10001", heard.await(1));
        YWLogin.phoneLogin("no-key", "13800001001", "123456", heard);
        assertEquals("error -11002", heard.await(2));
        YWLogin.checkAccount("13800001001", 101, heard);
        assertEquals("account true", heard.await(3));

        String body = server.lastRequest("/account/check-account").bodyText();
        assertTrue(body.contains("appid=1"));
        assertFalse(body, body.contains("password"));
        assertFalse(body, body.contains("phonecode"));
    }

    @Test
    public void afterRepeatedWrongPasswordsALoginNeedsThePictureCodeUsedOnce() throws Exception {
        StubServer server = StubServer.start();
        server.data().insert("accounts", new JSONObject().put("ywGuid", "2161").put("username", "reader2161")
                .put("password", "right-one").put("phone", "13800002161"));
        YWLogin.init(RuntimeEnvironment.getApplication(), new ContentValues(), false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Heard heard = new Heard();
        for (int i = 1; i <= 3; i++) {
            YWLogin.pwdLogin(activity, "reader2161", "wrong", heard);
            assertEquals("error -10001", heard.await(i));
        }
        YWLogin.pwdLogin(activity, "reader2161", "right-one", heard);
        assertEquals("picture true", heard.await(4));
        String key = heard.sessionKey;
        String code = server.data().first("account_checks", "sessionKey", key).optString("answer");

        YWLogin.imageVerifyLogin(activity, "reader2161", "right-one", key, code, heard);
        assertEquals("success", heard.await(5));
        // the code was used up: the same answer again is asked a new picture
        YWLogin.imageVerifyLogin(activity, "reader2161", "right-one", key, code, heard);
        assertEquals("picture true", heard.await(6));
        assertFalse(key.equals(heard.sessionKey));
    }
}
