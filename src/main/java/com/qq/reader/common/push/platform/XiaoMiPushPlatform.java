/*
 * Xiaomi push behind PushPlatformApi: construction records XIAOMI in the shared registration, and
 * support depends only on the ROM check. connect does nothing, and register schedules the
 * registration task and installs the SDK logger through XiaoMiPushHelper, timed by two splits.
 */
package com.qq.reader.common.push.platform;

import android.app.Activity;
import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.push.PushPlatform;
import com.qq.reader.common.push.PushRegistrationHolder;
import com.qq.reader.common.push.platform.xiaomi.XiaoMiPushHelper;
import com.qq.reader.common.utils.rom.RomUtil;

public class XiaoMiPushPlatform
  implements PushPlatformApi
{
  public XiaoMiPushPlatform()
  {
    PushRegistrationHolder.registration.platform = PushPlatform.XIAOMI;
  }

  public static boolean isXiaoMiPushSupported(Context context)
  {
    return RomUtil.isXiaomiRom();
  }

  @Override
  public void connect(Activity activity)
  {
  }

  @Override
  public void register()
  {
    ReaderApplication.timeLog.addSplit("XiaoMiPush before");
    XiaoMiPushHelper.registerPush();
    ReaderApplication.timeLog.addSplit("XiaoMiPush");
  }
}
