/*
 * A GET to the server's focusCreator path with the creator's uin unencoded in the query; the task
 * does not mark itself as needing login.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Follows a book list's creator (the counterpart of UnFocusBookListCreatorTask).
 */
public class FocusBookListCreatorTask extends ReaderProtocolJSONTask {
    public FocusBookListCreatorTask(ProtocolTaskListener listener, String creatorUin) {
        super(listener);
        this.mUrl = AppConfig2.SERVER_URL + "focusCreator?creatorUin=" + creatorUin;
    }
}
