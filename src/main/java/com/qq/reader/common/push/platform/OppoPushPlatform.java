/*
 * Oppo push behind PushPlatformApi: the constructor marks OPPO in the shared registration, support
 * is reported as false, connect does nothing, and register calls the helper's init between two
 * timing splits.
 */
package com.qq.reader.common.push.platform;

import android.app.Activity;
import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.push.PushPlatform;
import com.qq.reader.common.push.PushRegistrationHolder;
import com.qq.reader.common.push.platform.oppo.OppoPushHelper;

public class OppoPushPlatform
  implements PushPlatformApi
{
  public OppoPushPlatform()
  {
    PushRegistrationHolder.registration.platform = PushPlatform.OPPO;
  }

  public static boolean isOppoPushSupported(Context context)
  {
    return false;
  }

  @Override
  public void connect(Activity activity)
  {
  }

  @Override
  public void register()
  {
    ReaderApplication.timeLog.addSplit("OppoPush before");
    OppoPushHelper.init();
    ReaderApplication.timeLog.addSplit("OppoPush");
  }
}
