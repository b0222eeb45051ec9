/*
 * JSON protocol task that requests the fixed month-VIP URL; it takes no listener and no
 * parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class MonthVipExpTask extends ReaderProtocolJSONTask {
    public MonthVipExpTask() {
        mUrl = AppConfig2.MONTH_VIP_EXP_URL;
    }
}
