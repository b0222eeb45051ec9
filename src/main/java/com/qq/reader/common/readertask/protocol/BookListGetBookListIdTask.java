/*
 * A GET on a fixed address that needs login and sends no body; the reply text carrying the new id
 * goes to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Asks the server for the id ("uuid") of a new book list before its first commit.
 */
public class BookListGetBookListIdTask extends ReaderProtocolJSONTask {
    public BookListGetBookListIdTask(ProtocolTaskListener listener) {
        super(listener);
        mUrl = AppConfig2.BOOK_LIST_NEW_ID_URL;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
