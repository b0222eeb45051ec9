/*
 * Everything after registration depends on a non-empty id. A null or empty result from
 * c_2.registerPush simply returns. TaskScheduler reruns a task only when run throws, so that path
 * is not retried within the same scheduling.
 */
package com.qq.reader.common.push.platform.xiaomi;

import android.app.Application;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.push.PushManager;
import com.qq.reader.common.push.PushRegistrationHolder;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.xiaomi.mipush.sdk.c_2;

/**
 * Queued task that registers with XiaoMi push. The regId goes into XiaoMiPushHelper and the
 * shared registration and is reported; then the account, alias and topic tasks are queued,
 * stale accounts first.
 */
public class XiaoMiShortTaskOfRegId extends ReaderShortTask
{
  private static final String APP_ID = "YOUR_MI_APP_ID";
  private static final String APP_KEY = "YOUR_MI_APP_KEY";

  public XiaoMiShortTaskOfRegId()
  {
    // Priority 3 is compared with the other tasks on the same queue, and a higher number is taken
    // off the queue first.
    setFailedType(1);
    setPriority(3);
  }

  @Override
  public void run()
  {
    super.run();
    Application application = ReaderApplication.getApplicationImp();
    String regId = c_2.registerPush(application, APP_ID, APP_KEY);
    if (TextUtils.isEmpty(regId))
      return;
    // The id is stored in both places before reportRegistration runs and before the follow-up
    // tasks are queued. Anything those steps read from these fields therefore already holds the
    // new id.
    XiaoMiPushHelper.regId = regId;
    PushRegistrationHolder.registration.tokenOrRegId = regId;
    PushManager.getInstance().reportRegistration();
    TaskScheduler.getInstance().addTask(XiaoMiPushHelper.unAccountTask);
    TaskScheduler.getInstance().addTask(XiaoMiPushHelper.accountTask);
    TaskScheduler.getInstance().addTask(XiaoMiPushHelper.aliasTask);
    TaskScheduler.getInstance().addTask(XiaoMiPushHelper.topicTask);
  }
}
