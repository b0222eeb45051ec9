/*
 * Requests the user score for one book by adding ?bid to the configured base URL, which therefore
 * must not hold a query string; bid 1001 gives ?bid=1001.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class GetBookUserScoreTask extends ReaderProtocolJSONTask {
    public GetBookUserScoreTask(long j, ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.BOOK_USER_SCORE_URL);
        sb.append("?bid=");
        sb.append(j);
        this.mUrl = sb.toString();
    }
}
