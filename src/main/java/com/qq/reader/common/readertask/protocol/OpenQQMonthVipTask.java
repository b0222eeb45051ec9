/*
 * Same query as the plain month-VIP task but on the QQ month-VIP URL: the month count, then
 * autoOpen and afterRechargeOpen as 1 or 0. It takes no listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * QQ月度会员
 */
public class OpenQQMonthVipTask extends ReaderProtocolJSONTask
{
    public OpenQQMonthVipTask(int month, boolean autoOpen, boolean afterRechargeOpen)
    {
        mUrl = AppConfig2.OPEN_QQ_MONTH_VIP_URL + "month=" + month + "&autoOpen=" + (autoOpen ? 1 : 0) + "&afterRechargeOpen=" + (afterRechargeOpen ? 1 : 0);
    }

}
