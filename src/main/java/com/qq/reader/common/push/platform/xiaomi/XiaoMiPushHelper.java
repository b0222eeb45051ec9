/*
 * Manages Xiaomi push through its SDK. registerPush queues the regId task on the TaskScheduler and
 * gives the SDK a logger that forwards messages to debug logging. The static block creates one
 * instance of each task type in public static fields that callers share. The account methods read
 * the logged-in user id from LoginPrefs, the alias comes from AppConfig and the topic is a fixed
 * string, and each is passed to an SDK call with a null last argument; the short task classes run
 * these methods.
 */
package com.qq.reader.common.push.platform.xiaomi;

import android.app.Application;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.xiaomi.mipush.sdk.b_2;
import com.xiaomi.mipush.sdk.c_2;
import com.qq.reader.common.login.define.LoginPrefs;

public class XiaoMiPushHelper
{
  public static String account = null;
  public static String alias = null;
  public static XiaoMiShortTaskOfAccount accountTask;
  public static XiaoMiShortTaskOfAlias aliasTask;
  public static String regId = null;
  public static XiaoMiShortTaskOfRegId regIdTask;
  public static XiaoMiShortTaskOfTopic topicTask;
  public static XiaoMiShortTaskOfUnAccount unAccountTask;

  static
  {
    regIdTask = new XiaoMiShortTaskOfRegId();
    aliasTask = new XiaoMiShortTaskOfAlias();
    accountTask = new XiaoMiShortTaskOfAccount();
    unAccountTask = new XiaoMiShortTaskOfUnAccount();
    topicTask = new XiaoMiShortTaskOfTopic();
  }

  public static void registerPush()
  {
    TaskScheduler.getInstance().addTask(regIdTask);
    com.xiaomi.channel.commonutils.b.a_2 sdkLogger = new com.xiaomi.channel.commonutils.b.a_2()
    {
      @Override
      public void a(String message)
      {
        Logger.d("XiaoMiPush", message);
      }

      // The throwable is not logged; only the message is passed on.
      @Override
      public void a(String message, Throwable throwable)
      {
        Logger.d("XiaoMiPush", message);
      }
    };
    b_2.a(ReaderApplication.getApplicationImp(), sdkLogger);
  }

  // unsets every registered account other than the current one
  public static void removeStaleAccounts()
  {
    Application application = ReaderApplication.getApplicationImp();
    String currentAccount = LoginPrefs.getUserId(application);
    // With no logged-in user nothing is removed, since there is no current account to keep.
    if (currentAccount != null)
    {
      for (String registeredAccount : c_2.d(application))
      {
        // Empty entries and the current account are skipped; for example, registered u1, u2 and an
        // empty entry with current u2 unsets only u1.
        if ((!currentAccount.equals(registeredAccount)) && (!TextUtils.isEmpty(registeredAccount)))
          c_2.d(application, registeredAccount, null);
      }
    }
  }

  public static void setAccount()
  {
    Application application = ReaderApplication.getApplicationImp();
    // The SDK call is skipped when the user id is null or empty; the id is read twice, once to
    // check it and once to pass it.
    if (!TextUtils.isEmpty(LoginPrefs.getUserId(application)))
      c_2.c(application, LoginPrefs.getUserId(application), null);
  }

  public static void setAlias()
  {
    Application application = ReaderApplication.getApplicationImp();
    c_2.b(application, AppConfig.CommonConfig.getPushAlias(application), null);
  }

  public static void subscribeTopic()
  {
    c_2.e(ReaderApplication.getApplicationImp(), "fangtang_1.0.1.0888_android", null);
  }
}
