/*
 * Requests the feed-column check at a fixed configured URL with no parameters, so every instance
 * targets the same address and only the listener differs.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class FeedColumnCheckNeedGeneTask extends ReaderProtocolJSONTask {
    public FeedColumnCheckNeedGeneTask(ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
        this.mUrl = AppConfig2.FEED_COLUMN_CHECK_NEED_GENE_URL;
    }
}
