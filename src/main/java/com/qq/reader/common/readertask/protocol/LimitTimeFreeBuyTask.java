/*
 * A GET that requires login, with the book id appended as-is to the fixed address; the reply text
 * goes to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Takes a book that is free for a limited time into the user's books.
 */
public class LimitTimeFreeBuyTask extends ReaderProtocolJSONTask {
    public LimitTimeFreeBuyTask(String bid, ProtocolTaskListener listener) {
        super(listener);
        mUrl = AppConfig2.LIMIT_FREE_BUY_URL + bid;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
