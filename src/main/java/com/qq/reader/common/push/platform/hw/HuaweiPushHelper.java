/*
 * Drives the Huawei HMS agent. connect initializes the agent against an Activity; on result code 0
 * it requests a push token with one retry, and on any other code it saves a launch record of 0 and
 * runs PushManager initialization again. A successful token result stores the token in
 * PushRegistrationHolder, while a failed one deletes the stored token and asks again while retries
 * remain. init sets the agent up on the application context and tells PushManager to send its init
 * broadcast.
 */
package com.qq.reader.common.push.platform.hw;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.push.PushManager;
import com.qq.reader.common.push.PushRegistrationHolder;

public class HuaweiPushHelper
{
  private static String logTag = HuaweiPushHelper.class.getSimpleName();

  public static void connect(Activity activity)
  {
    com.huawei.android.hms.agent.HMSAgent.init(activity);
    HMSAgent.connect(activity, new ConnectHandler()
    {
      @Override
      public void onConnect(int resultCode)
      {
        if (resultCode == 0)
        {
          Logger.i(HuaweiPushHelper.logTag, "华为push 已经连接成功了");
          // Starting at 1 allows two getToken calls: the first failure asks again with 0, and a
          // second failure stops because 0 is not above 0.
          HuaweiPushHelper.requestToken(1);
          return;
        }
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("连接失败了,错误码为:");
        logBuilder.append(resultCode);
        Logger.i(HuaweiPushHelper.logTag, logBuilder.toString());
        // The connection failed, so a launch record of 0 is saved and PushManager is initialized
        // again with the application.
        PushManager.saveLaunchRecord(0);
        PushManager.getInstance().init(ReaderApplication.getApplicationImp());
      }
    });
  }

  private static void deleteToken()
  {
    // Deletes the token currently held in the shared registration, not one taken from the failed
    // result.
    HMSAgent.Push.deleteToken(PushRegistrationHolder.registration.tokenOrRegId);
  }

  public static void init()
  {
    HMSAgent.init(ReaderApplication.getApplicationImp());
    PushManager.getInstance().sendInitBroadcast();
  }

  // on failure the token is deleted and requested again while retries remain
  private static void requestToken(final int retryCount)
  {
    HMSAgent.Push.getToken(new GetTokenHandler()
    {
      @Override
      public void onResult(int resultCode, TokenResult tokenResult)
      {
        // A null result is ignored entirely: nothing is logged, deleted or retried.
        if (tokenResult != null)
        {
          if (tokenResult.getStatus().isSuccess())
          {
            // getTokenRes can be null even on success, so the return code is boxed and logged as
            // null in that case.
            Integer retCode = tokenResult.getTokenRes() != null ? Integer.valueOf(tokenResult.getTokenRes().getRetCode()) : null;
            StringBuilder successLog = new StringBuilder();
            successLog.append("getToken 成功:");
            successLog.append(retCode);
            Logger.i(HuaweiPushHelper.logTag, successLog.toString());
            // Only a non-empty token overwrites the stored one; a success with an empty token
            // leaves the previous value in place.
            if ((tokenResult.getTokenRes() != null) && (!TextUtils.isEmpty(tokenResult.getTokenRes().getToken())))
            {
              String responseTag = HuaweiPushHelper.logTag;
              StringBuilder responseLog = new StringBuilder();
              responseLog.append("TOKEN response code  = ");
              responseLog.append(retCode);
              Logger.i(responseTag, responseLog.toString());
              PushRegistrationHolder.registration.tokenOrRegId = tokenResult.getTokenRes().getToken();
              String tokenTag = HuaweiPushHelper.logTag;
              StringBuilder tokenLog = new StringBuilder();
              tokenLog.append("TOKEN code = ");
              tokenLog.append(PushRegistrationHolder.registration.tokenOrRegId);
              Logger.i(tokenTag, tokenLog.toString());
            }
          }
          else
          {
            Integer retCode = tokenResult.getTokenRes() != null ? Integer.valueOf(tokenResult.getTokenRes().getRetCode()) : null;
            StringBuilder failureLog = new StringBuilder();
            failureLog.append("getToken 失败:");
            failureLog.append(retCode);
            Logger.i(HuaweiPushHelper.logTag, failureLog.toString());
            HuaweiPushHelper.deleteToken();
            if (retryCount > 0)
              HuaweiPushHelper.requestToken(retryCount - 1);
          }
        }
      }
    });
  }
}
