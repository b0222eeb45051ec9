/*
 * Points a JSON protocol task at the lucky-money URL with the caller's integer as the m query
 * parameter, e.g. i = 3 gives "?m=3".
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class LuckyMoneyTask extends ReaderProtocolJSONTask {
    public LuckyMoneyTask(ProtocolTaskListener protocolTaskListener, int i) {
        super(protocolTaskListener);
        mUrl = AppConfig2.LUCKY_MONEY_URL + "?m=" + i;
        setFailedType(1, 1);
    }
}
