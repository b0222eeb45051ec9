/*
 * A GET with the book id appended as-is to the fixed address; the reply text goes unparsed to the
 * listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Asks for a book's description: title, author, intro, state and download information.
 */
public class QueryBookIntroTask extends ReaderProtocolJSONTask {
    public QueryBookIntroTask(ProtocolTaskListener listener, String bid) {
        super(listener);
        mUrl = AppConfig2.BOOK_INTRO_URL + bid;
    }
}
