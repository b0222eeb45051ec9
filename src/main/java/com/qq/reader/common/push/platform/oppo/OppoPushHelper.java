/*
 * Static init called from OppoPushPlatform.register; its body is empty.
 */
package com.qq.reader.common.push.platform.oppo;

public class OppoPushHelper
{
  public static void init()
  {
  }
}
