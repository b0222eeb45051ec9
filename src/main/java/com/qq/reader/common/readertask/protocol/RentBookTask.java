/*
 * A GET that requires login, with the numeric book id appended; the outcome reaches the listener
 * as reply text or as an error.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Rents a book (reading it for a while, paid from the balance).
 */
public class RentBookTask extends ReaderProtocolJSONTask {
    public RentBookTask(ProtocolTaskListener listener, long bid) {
        super(listener);
        mUrl = AppConfig2.RENT_BOOK_URL + bid;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
