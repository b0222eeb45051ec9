/*
 * Wraps Huawei push behind PushPlatformApi. Constructing it records HUAWEI as the platform in the
 * shared registration, and the static check decides whether the device qualifies. connect hands an
 * Activity to HuaweiPushHelper, which leads to a token request, and register initializes the agent
 * between two timing splits.
 */
package com.qq.reader.common.push.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.push.PushPlatform;
import com.qq.reader.common.push.PushRegistrationHolder;
import com.qq.reader.common.push.platform.hw.HuaweiPushHelper;
import com.qq.reader.common.utils.rom.RomUtil;

public class HuaweiPushPlatform
  implements PushPlatformApi
{
  public HuaweiPushPlatform()
  {
    // Writes the shared registration holder, so the platform constructed last is the one recorded.
    PushRegistrationHolder.registration.platform = PushPlatform.HUAWEI;
  }

  public static boolean isHuaweiPushSupported(Context context)
  {
    boolean romSupported = RomUtil.isHuaweiRom();
    PackageManager packageManager = context.getPackageManager();
    // Stays 0 when no package info comes back, so the version check fails and the method returns
    // false.
    int versionCode = 0;
    try
    {
      // A missing package raises NameNotFoundException, which the catch turns into false.
      PackageInfo packageInfo = packageManager.getPackageInfo("com.huawei.hwid", 0);
      if (packageInfo != null)
      {
        versionCode = packageInfo.versionCode;
        Logger.i("HuaweiPush", "华为服务versionCode" + "=" + versionCode);
      }
      // the installed Huawei services must be newer than this version code
      if ((versionCode > 20401300) && (romSupported))
        return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public void connect(Activity activity)
  {
    HuaweiPushHelper.connect(activity);
  }

  @Override
  public void register()
  {
    ReaderApplication.timeLog.addSplit("HwPush before");
    HuaweiPushHelper.init();
    ReaderApplication.timeLog.addSplit("HwPush");
  }
}
