/*
 * A GET with the book id appended; without a registered listener the reply is dropped and errors
 * are only logged.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Asks which chapters of a book the user has bought ("cids"); the listener is registered by the
 * caller.
 */
public class QueryChapterBuyInfoTask extends ReaderProtocolJSONTask {
    public QueryChapterBuyInfoTask(String bid) {
        mUrl = AppConfig2.BOUGHT_CHAPTERS_URL + bid;
    }
}
