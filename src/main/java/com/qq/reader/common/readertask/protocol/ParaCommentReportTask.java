/*
 * Reports a paragraph comment by appending the uuid to the report URL, then "&reportType=" and the
 * type. For example, uuid "abc" and type 2 give "abc&reportType=2" after the URL. isNeedLogin
 * returns true, and success or final failure logs the para-comment-report RDM event after the base
 * reporting.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class ParaCommentReportTask extends ReaderProtocolJSONTask {
    public ParaCommentReportTask(String paraCommentUuid, int reportType, ProtocolTaskListener callBack) {
        super(callBack);
        mUrl = AppConfig2.ServerConfig.PARA_COMMENT_REPORT_URL + paraCommentUuid + "&reportType=" + reportType;
    }

    @Override
    protected void reportSuccessToRDM(boolean shouldRetry) {
        super.reportSuccessToRDM(shouldRetry);
        RDM.onUserAction("event_para_comment_report", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isFreeReReqSuccess, Exception exception) {
        super.reportFinallyErrorToRDM(isFreeReReqSuccess, exception);
        RDM.onUserAction("event_para_comment_report", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
