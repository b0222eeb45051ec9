/*
 * Builds a JSON protocol task that reports a login to the server, with a refresh flag in the query
 * string, and adds RDM user-action events on top of the base class's success and error reporting.
 * Success always logs the main event and, when shouldRetry is false, the no-retry event too. A
 * first-time error logs only the no-retry event as failed, and a final error logs the main event
 * as failed.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class LoginSuccessReportTask extends ReaderProtocolJSONTask {
    public LoginSuccessReportTask(boolean isRefresh, ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
        // isRefresh becomes 1 or 0, so true gives "common/report/login?refresh=1" after BASE_URL.
        mUrl = AppConfig2.BASE_URL + "common/report/login?refresh=" + (isRefresh ? 1 : 0);
        setFailedType(1, 1);
    }

    @Override
    protected void reportSuccessToRDM(boolean shouldRetry) {
        super.reportSuccessToRDM(shouldRetry);
        RDM.onUserAction("event_login_success_report", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
        if (!shouldRetry) {
            RDM.onUserAction("event_login_success_report_no_retry", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception exception) {
        super.reportFirstTimeErrorToRDM(exception);
        // Failure events here use the longer onUserAction overload with two extra flags (true,
        // false), while the success path uses the shorter one.
        RDM.onUserAction("event_login_success_report_no_retry", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isFreeReReqSuccess, Exception exception) {
        super.reportFinallyErrorToRDM(isFreeReReqSuccess, exception);
        RDM.onUserAction("event_login_success_report", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}
