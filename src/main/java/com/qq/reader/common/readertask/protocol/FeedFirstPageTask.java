/*
 * Requests the first feed page, adding the interest value stored in the app config as an interest
 * query parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class FeedFirstPageTask extends ReaderProtocolJSONTask {
    public FeedFirstPageTask(ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
        // The interest is read once, at construction, so a later change only affects tasks built
        // afterwards; a stored 2 gives ?interest=2.
        int interest = AppConfig.BizKeys.getInterest(ReaderApplication.getApplicationImp());
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.FEED_FIRST_PAGE_URL);
        sb.append("?interest=");
        sb.append(interest);
        this.mUrl = sb.toString();
    }
}
