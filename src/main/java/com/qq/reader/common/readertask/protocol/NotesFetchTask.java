/*
 * Fetches one page of a book's notes, with pagestamp, bid and pagesize in the URL and timeVersion
 * added only when it is positive. Success logs the fetch event and, when shouldRetry is false, the
 * no-retry event too. A first-time error logs the no-retry event as failed, and a final error logs
 * the fetch event as failed.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class NotesFetchTask extends ReaderProtocolJSONTask {
    public NotesFetchTask(long bookId, int timeVersion, int pagestamp, int pagesize, ProtocolTaskListener callBack) {
        super(callBack);
        mUrl = AppConfig2.ServerConfig.NOTES_FETCH_URL + "pagestamp=" + pagestamp + "&bid=" + bookId + "&pagesize=" + pagesize;
        // A timeVersion of 0 or below is left out, e.g. 0 with pagesize 20 ends the URL at
        // "&pagesize=20".
        if (timeVersion > 0) {
            mUrl = mUrl + "&timeVersion=" + timeVersion;
        }
        setFailedType(1, 1);
    }

    @Override
    protected void reportSuccessToRDM(boolean shouldRetry) {
        super.reportSuccessToRDM(shouldRetry);
        RDM.onUserAction("event_para_comment_fetch", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
        if (!shouldRetry) {
            RDM.onUserAction("event_para_comment_fetch_no_retry", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isFreeReReqSuccess, Exception exception) {
        super.reportFinallyErrorToRDM(isFreeReReqSuccess, exception);
        RDM.onUserAction("event_para_comment_fetch", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception exception) {
        super.reportFirstTimeErrorToRDM(exception);
        // Unlike the final-error path, this uses the shorter onUserAction overload without the two
        // extra flags.
        RDM.onUserAction("event_para_comment_fetch_no_retry", false, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }
}
