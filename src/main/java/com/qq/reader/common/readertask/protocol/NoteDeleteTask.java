/*
 * Deletes a note by id, appending "paraCmtId=" and the id to the note-delete URL with no separator
 * added here. Success and final failure each log the para-comment-delete RDM event, after the base
 * class reporting, with true or false.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class NoteDeleteTask extends ReaderProtocolJSONTask {
    public NoteDeleteTask(String str, ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
        mUrl = AppConfig2.ServerConfig.NOTE_DELETE_URL + "paraCmtId=" + str;
    }

    @Override
    protected void reportSuccessToRDM(boolean shouldRetry) {
        super.reportSuccessToRDM(shouldRetry);
        RDM.onUserAction("event_para_comment_del", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isFreeReReqSuccess, Exception exception) {
        super.reportFinallyErrorToRDM(isFreeReReqSuccess, exception);
        RDM.onUserAction("event_para_comment_del", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}
