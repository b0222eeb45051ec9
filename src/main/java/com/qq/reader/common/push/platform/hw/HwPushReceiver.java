/*
 * Receives Huawei push callbacks and forwards them into the app's push handling. Pass-through
 * payloads are decoded as UTF-8 and handed to PushMessageHandler as pass-through messages.
 * Notification opens and button clicks cancel the shown notification when its id is non-zero, then
 * pass the bundle's message on as a notification click. Connection state is only logged, and a new
 * token is stored in the shared registration and reported through PushManager.
 */
package com.qq.reader.common.push.platform.hw;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.push.PushManager;
import com.qq.reader.common.push.PushMessageHandler;
import com.qq.reader.common.push.PushRegistrationHolder;

public class HwPushReceiver extends PushReceiver
{
  public static final String TAG = "HuaweiPushRevicer";

  @Override
  public boolean onPushMsg(Context context, byte[] data, Bundle bundle)
  {
    try
    {
      // Failures in decoding or in the handler are caught and printed; the method returns false in
      // both cases.
      String message = new String(data, "UTF-8");
      StringBuilder logBuilder = new StringBuilder();
      logBuilder.append("收到PUSH透传消息,消息内容为:");
      logBuilder.append(message);
      Logger.i("HuaweiPushRevicer", logBuilder.toString());
      PushMessageHandler.handleMessage(context, message, PushMessageHandler.TYPE_PASS_THROUGH);
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public void onEvent(Context context, PushReceiver.Event event, Bundle bundle)
  {
    if ((PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) || (PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)))
    {
      // 0 is the default when the key is missing and means there is no notification to cancel.
      int notifyId = bundle.getInt("pushNotifyId", 0);
      if (notifyId != 0)
      {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
        if (notificationManager != null)
          notificationManager.cancel(notifyId);
      }
      String message = bundle.getString("pushMsg");
      StringBuilder logBuilder = new StringBuilder();
      logBuilder.append("收到通知栏消息点击事件,notifyId:");
      logBuilder.append(notifyId);
      logBuilder.append(" Message = ");
      logBuilder.append(message);
      Logger.i("HuaweiPushRevicer", logBuilder.toString());
      PushMessageHandler.handleMessage(context, message, PushMessageHandler.TYPE_NOTIFICATION_CLICK);
    }
    // The superclass handler runs for every event, including the two handled above.
    super.onEvent(context, event, bundle);
  }

  @Override
  public void onPushState(Context context, boolean connected)
  {
    StringBuilder logBuilder = new StringBuilder();
    logBuilder.append("Push连接状态为:");
    logBuilder.append(connected);
    Logger.i("HuaweiPushRevicer", logBuilder.toString());
  }

  @Override
  public void onToken(Context context, String token, Bundle bundle)
  {
    bundle.getString("belongId");
    // Overwrites any token stored earlier, such as one from HuaweiPushHelper's getToken, before
    // the registration is reported.
    PushRegistrationHolder.registration.tokenOrRegId = token;
    PushManager.getInstance().reportRegistration();
  }
}
