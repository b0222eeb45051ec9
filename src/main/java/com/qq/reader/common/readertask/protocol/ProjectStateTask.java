/*
 * A GET with the book id appended to the fixed address; no login is requested and no body is sent.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Tells the server that a book was shared.
 */
public class ProjectStateTask extends ReaderProtocolJSONTask {
    public ProjectStateTask(ProtocolTaskListener listener, String bid) {
        super(listener);
        mUrl = AppConfig2.SHARE_REPORT_URL + bid;
    }
}
