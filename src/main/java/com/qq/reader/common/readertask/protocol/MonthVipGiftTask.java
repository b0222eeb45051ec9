/*
 * JSON protocol task for the month-VIP gift URL with the gift id appended with no separator, e.g.
 * giftId 7 gives the URL followed by "7".
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class MonthVipGiftTask extends ReaderProtocolJSONTask {
    public MonthVipGiftTask(int giftId) {
        setFailedType(1);
        setPriority(3);
        mUrl = AppConfig2.MONTH_VIP_GIFT_URL + giftId;
    }
}
