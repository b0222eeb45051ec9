/*
 * Subclasses ReaderProtocolJSONTask directly: the constructor sets the URL, with the book id
 * appended, after the superclass is built. isNeedLogin returns true, which marks the request as
 * needing the user's login.
 */
package com.qq.reader.cservice.download.audio;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Asks the server which chapters of a book the user may play (bought one by one, or the whole
 * book); the listener hears the reply.
 */
public class AuthCheckTask extends ReaderProtocolJSONTask {
    public AuthCheckTask(long bookId, ProtocolTaskListener listener) {
        super(listener);
        mUrl = AppConfig2.BOUGHT_CHAPTERS_URL + bookId;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
