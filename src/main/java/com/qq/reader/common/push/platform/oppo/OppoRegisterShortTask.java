/*
 * Reader short task subclass that adds no behavior of its own.
 */
package com.qq.reader.common.push.platform.oppo;

import com.qq.reader.common.readertask.ordinal.ReaderShortTask;

public class OppoRegisterShortTask extends ReaderShortTask
{
}
