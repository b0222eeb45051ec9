/*
 * Posts a caller-supplied request string to the comment-zone discovery URL and reports each
 * outcome to RDM under one event name. A success is logged with the task's execution time. The
 * first error is logged under the same event as a failure, carrying the exception text when there
 * is one.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryCommentZoneTask extends ReaderProtocolJSONTask {
    public DiscoveryCommentZoneTask(ProtocolTaskListener listener, String str) {
        super(listener);
        this.mUrl = AppConfig2.DISCOVERY_COMMENT_ZONE_URL;
        // A null string leaves mRequest as the parent set it instead of storing null.
        if (str != null) {
            this.mRequest = str;
        }
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    protected void reportSuccessToRDM(boolean z) {
        // The z argument is ignored, so every success is reported the same way, with no extra
        // parameters.
        RDM.onUserAction("event_comment_square_my_shelf", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception exc) {
        Map<String, String> hashMap = new HashMap<>();
        // A null exception still sends a failure report, just with an empty map.
        if (exc != null) {
            hashMap.put("event_comment_square_my_shelf_error_message", exc.toString());
        }
        RDM.onUserAction("event_comment_square_my_shelf", false, getTaskExecTime(), 0L, hashMap, ReaderApplication.getApplicationImp());
    }
}
