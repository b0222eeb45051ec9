/*
 * Points a JSON protocol task at the vote server's endPage/index path, passing the book id as the
 * bid query parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class VoteTypeQueryTask extends ReaderProtocolJSONTask {
    public VoteTypeQueryTask(long bookId, ProtocolTaskListener listener) {
        super(listener);
        this.mUrl = AppConfig2.VOTE_SERVER_URL + "endPage/index?bid=" + bookId;
    }
}
