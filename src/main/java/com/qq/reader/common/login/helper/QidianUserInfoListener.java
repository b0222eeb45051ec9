/*
 * Handles the reply to a user-info request made after an account login. A non-empty JSON reply
 * that passes the blacklist check has its icon and nick written to LoginPrefs. Login state is then
 * cleared and success is reported as login type 50 on the YwLoginHelper singleton. Every other
 * outcome ends in helper.onLoginFailed with type 50: code -8 for empty, unparsable or blacklisted
 * replies and -2 for connection errors.
 */
package com.qq.reader.common.login.helper;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.login.LoginBlacklist;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

class QidianUserInfoListener implements ProtocolTaskListener {

  /**
   * Receives every failure report, so it must be assigned before the task calls back; success goes
   * to the singleton instead.
   */
  YwLoginHelper helper;

  @Override
  public void onConnectionRecieveData(ReaderProtocolTask task, String content, long updateTime) {
    if (!TextUtils.isEmpty(content)) {
      try {
        JSONObject jsonObject = new JSONObject(content);
        // Checked before any prefs are written, so a blacklisted account leaves the stored icon
        // and nick untouched.
        if (LoginBlacklist.isBlacklisted(jsonObject)) {
          helper.onLoginFailed(50, -8, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                                      new Exception("qidian login is blacklist"));
          return;
        }

        if (jsonObject != null) {
          LoginPrefs.setIcon(ReaderApplication.getApplicationImp(), jsonObject.optString("icon"));
          LoginPrefs.setNickName(ReaderApplication.getApplicationImp(), jsonObject.optString("nick"));

          helper.clearLoginState();
          YwLoginHelper.getInstance()
              .onLoginSuccess(50, true, false);
        } else {
          helper.onLoginFailed(50, -8, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                                      new Exception("qidian login jsonobject == null"));
        }
      } catch (Exception e) {
        helper.onLoginFailed(50, -8, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                                    new Exception("qidian login json exception"));
      }

    } else {
      helper.onLoginFailed(50, -8, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                                  new Exception("qidian login getuserinfo null"));
    }
  }

  @Override
  public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
    helper.onLoginFailed(50, -2, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", e);
  }
}
