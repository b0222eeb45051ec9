/*
 * Praises a paragraph comment by appending its uuid to the praise URL. isNeedLogin returns true,
 * so the request is marked as needing a login. Success or final failure logs the
 * para-comment-praise RDM event after the base reporting.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class ParaCommentPraiseTask extends ReaderProtocolJSONTask {
    public ParaCommentPraiseTask(String paraCommentUuid, ProtocolTaskListener callBack) {
        super(callBack);
        // No separator is added, so the URL constant must supply whatever comes before the uuid.
        mUrl = AppConfig2.ServerConfig.PARA_COMMENT_PRAISE_URL + paraCommentUuid;
    }

    @Override
    protected void reportSuccessToRDM(boolean shouldRetry) {
        super.reportSuccessToRDM(shouldRetry);
        RDM.onUserAction("event_para_comment_praise", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isFreeReReqSuccess, Exception exception) {
        super.reportFinallyErrorToRDM(isFreeReReqSuccess, exception);
        RDM.onUserAction("event_para_comment_praise", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
