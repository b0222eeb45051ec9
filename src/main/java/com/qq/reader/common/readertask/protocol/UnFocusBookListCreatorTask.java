/*
 * Builds the request to stop following a book-list creator: creatorUin is appended without
 * encoding to the unFocusCreator path on the main server URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class UnFocusBookListCreatorTask extends ReaderProtocolJSONTask {
    public UnFocusBookListCreatorTask(ProtocolTaskListener listener, String creatorUin) {
        super(listener);
        this.mUrl = AppConfig2.SERVER_URL + "unFocusCreator?creatorUin=" + creatorUin;
    }
}
