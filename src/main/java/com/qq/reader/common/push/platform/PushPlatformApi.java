/*
 * Contract shared by push platforms: an Activity-based connect step and a register step.
 */
package com.qq.reader.common.push.platform;

import android.app.Activity;

public abstract interface PushPlatformApi
{
  public abstract void connect(Activity activity);

  public abstract void register();
}
