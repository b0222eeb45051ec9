/*
 * A GET whose address ends with the comment id followed by a withBook flag of 1 or 0.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Asks for one paragraph comment ("idea") with its replies, and whether the user manages it.
 * withBook asks for the book's title and chapter along, for screens opened outside the reader.
 */
public class GetParaCommentDetailTask extends ReaderProtocolJSONTask {
    public GetParaCommentDetailTask(String paraCommentId, boolean withBook, ProtocolTaskListener listener) {
        super(listener);
        mUrl = AppConfig2.ServerConfig.PARA_COMMENT_DETAIL_URL + paraCommentId + "&withBook=" + (withBook ? 1 : 0);
        // Failed type 1 with one retry: a failed request is tried twice in all before the listener
        // hears of the error.
        setFailedType(1, 1);
    }
}
