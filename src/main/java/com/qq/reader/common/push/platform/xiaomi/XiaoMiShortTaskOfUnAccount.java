/*
 * Short task with failed type 1 and priority 3 that calls XiaoMiPushHelper.removeStaleAccounts
 * after the base run.
 */
package com.qq.reader.common.push.platform.xiaomi;

import com.qq.reader.common.readertask.ordinal.ReaderShortTask;

public class XiaoMiShortTaskOfUnAccount extends ReaderShortTask
{
  public XiaoMiShortTaskOfUnAccount()
  {
    setFailedType(1);
    setPriority(3);
  }

  @Override
  public void run()
  {
    super.run();
    XiaoMiPushHelper.removeStaleAccounts();
  }
}
