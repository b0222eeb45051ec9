/*
 * Builds the end-page request for one book by appending its id and read type as query parameters
 * to the server's end-page address.
 */
package com.qq.reader.module.readpage.business.endpage.model;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Asks for the end page of a book: the books to read next ("guessyoulike") and the page's other
 * sections. readType: 1 a serial not yet finished, 2 a finished net book, 3 a local book.
 */
public class EndPageNetTask extends ReaderProtocolJSONTask {
    public EndPageNetTask(long bookNetId, int readType, ProtocolTaskListener listener) {
        super(listener);
        // The parameters are appended directly, so END_PAGE_URL must already end with ? or &; book
        // 123 with readType 2 gives …bid=123&readType=2.
        mUrl = AppConfig2.ServerConfig.END_PAGE_URL + "bid=" + bookNetId + "&readType=" + readType;
    }
}
