/*
 * Fetches note marks for the paragraphs that follow a given chapter id and uuid, with bid,
 * fromcid, fromuuid and count in the URL. Success logs the mark-fetch event and, when shouldRetry
 * is false, the no-retry event. Both failure paths attach an error map built from the exception.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

public class ParagraphNoteInfoTask extends ReaderProtocolJSONTask {
    public ParagraphNoteInfoTask(long bookId, int fromCid, long fromUuid, int count, ProtocolTaskListener callBack) {
        super(callBack);
        // For example, bid 100, fromCid 5, fromUuid 12 and count 10 give
        // "bid=100&fromcid=5&fromuuid=12&count=10".
        mUrl = AppConfig2.ServerConfig.PARAGRAPH_NOTE_INFO_URL + "bid=" + bookId + "&fromcid=" + fromCid + "&fromuuid=" + fromUuid + "&count=" + count;
        setFailedType(1, 1);
    }

    @Override
    protected void reportSuccessToRDM(boolean shouldRetry) {
        super.reportSuccessToRDM(shouldRetry);
        RDM.onUserAction("event_para_comment_mark_fetch", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
        if (!shouldRetry) {
            RDM.onUserAction("event_para_comment_mark_fetch_no_retry", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isFreeReReqSuccess, Exception exception) {
        super.reportFinallyErrorToRDM(isFreeReReqSuccess, exception);
        // The map stays empty when exception is null; otherwise "error" holds toString and
        // getMessage joined by " || ".
        HashMap hashMap = new HashMap();
        if (exception != null) {
            hashMap.put("error", exception.toString() + " || " + exception.getMessage());
        }
        RDM.onUserAction("event_para_comment_mark_fetch", false, getTaskExecTime(), 0, hashMap, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception exception) {
        HashMap hashMap = new HashMap();
        if (exception != null) {
            hashMap.put("error", exception.toString() + " || " + exception.getMessage());
        }
        RDM.onUserAction("event_para_comment_mark_fetch_no_retry", false, getTaskExecTime(), 0, hashMap, true, false, ReaderApplication.getApplicationImp());
    }
}
