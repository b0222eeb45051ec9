/*
 * Sends the share report for one book by passing its id, as text, to ProjectStateTask along with
 * the listener.
 */
package com.qq.reader.module.readpage.business.endpage.model;

import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.protocol.ProjectStateTask;

/** Tells the server that the reader shared the book it reads (the share report of {@link ProjectStateTask}). */
public class ShareNetTask extends ProjectStateTask {
    public ShareNetTask(long bookNetId, ProtocolTaskListener listener) {
        super(listener, String.valueOf(bookNetId));
    }
}
