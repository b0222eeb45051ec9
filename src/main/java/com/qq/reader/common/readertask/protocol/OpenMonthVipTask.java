/*
 * Requests the opening of a month VIP, with the month count and two boolean flags as 1 or 0 in the
 * query, e.g. "month=3&autoOpen=1&afterRechargeOpen=0".
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * 月度会员
 */
public class OpenMonthVipTask extends ReaderProtocolJSONTask
{
    public OpenMonthVipTask(int month, boolean autoOpen, boolean afterRechargeOpen)
    {
        mUrl = AppConfig2.OPEN_MONTH_VIP_URL + "month=" + month + "&autoOpen=" + (autoOpen ? 1 : 0)
                + "&afterRechargeOpen=" + (afterRechargeOpen ? 1 : 0);
    }

}
