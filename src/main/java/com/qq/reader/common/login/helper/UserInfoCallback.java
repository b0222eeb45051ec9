/*
 * Handles the reply to a user-info request made during login. A non-empty, non-blacklisted JSON
 * reply has its icon and nick stored in LoginPrefs, the manager is reset, and success is reported
 * for login type 50. Empty replies, blacklisted accounts and parse errors report failure code -8
 * with a retry message. Network errors report -2 and pass on the original exception.
 */
package com.qq.reader.common.login.helper;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginBlacklist;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

class UserInfoCallback implements ProtocolTaskListener {
    QidianLoginManager manager;


    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task,
                                        String result, long count) {

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The blacklist check runs before anything is stored, so a blacklisted account
                // leaves the saved icon and nickname unchanged.
                if (LoginBlacklist.isBlacklisted(jsonObject)) {
                    manager.notifyLoginFailed(50, -8, "登录失败，请重新登录", new Exception("qidian login is blacklist"));
                    return;
                }
                if (jsonObject != null) {
                    // optString returns an empty string for a missing key, so an absent field
                    // overwrites the stored value instead of keeping it.
                    LoginPrefs.setIcon(ReaderApplication.getApplicationImp(), jsonObject.optString("icon"));
                    LoginPrefs.setNickName(ReaderApplication.getApplicationImp(), jsonObject.optString("nick"));
                    manager.onReset();
                    QidianLoginManager.getInstance().notifyLoginSuccess(50, true, false);
                } else {
                    manager.notifyLoginFailed(50, -8, "登录失败，请重新登录", new Exception("qidian login jsonobject == null"));
                }
            } catch (Exception e) {
                manager.notifyLoginFailed(50, -8, "登录失败，请重新登录", new Exception("qidian login json exception"));
            }
        } else {
            manager.notifyLoginFailed(50, -8, "登录失败，请重新登录", new Exception("qidian login getuserinfo null"));
        }

    }


    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception e) {

        manager.notifyLoginFailed(50, -2, "网络错误，请稍后重试", e);

    }

}
