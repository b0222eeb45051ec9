/*
 * A GET with the numeric book id appended to the fixed address; the reply text goes unparsed to
 * the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Asks whether a book can be rented (isRentBook) and whether the user has rented it (isRend).
 */
public class RentBookQueryTask extends ReaderProtocolJSONTask {
    public RentBookQueryTask(ProtocolTaskListener listener, long bid) {
        super(listener);
        mUrl = AppConfig2.RENT_BOOK_QUERY_URL + bid;
    }
}
