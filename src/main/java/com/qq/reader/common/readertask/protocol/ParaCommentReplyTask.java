/*
 * Posts a reply to a paragraph comment. The constructor stores the id of the comment being replied
 * to and the reply text, getRequestContent turns them into a JSON body with repedId and
 * repContent, and getRequestMethod makes the request a POST. isNeedLogin returns true, and success
 * or final failure logs the para-comment-reply RDM event.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ParaCommentReplyTask extends ReaderProtocolJSONTask {
    /**
     * Id of the comment being replied to, sent as repedId.
     */
    private String commentId;
    private String replyContent;

    public ParaCommentReplyTask(String repedId, String repContent, ProtocolTaskListener callBack) {
        super(callBack);
        this.commentId = repedId;
        this.replyContent = repContent;
        mUrl = AppConfig2.ServerConfig.PARA_COMMENT_REPLY_URL;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        try {
            // A null id or content leaves that key out of the body, because JSONObject.put with a
            // null value removes the mapping.
            object.put("repedId", this.commentId);
            object.put("repContent", this.replyContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected void reportSuccessToRDM(boolean shouldRetry) {
        super.reportSuccessToRDM(shouldRetry);
        RDM.onUserAction("event_para_comment_reply", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isFreeReReqSuccess, Exception exception) {
        super.reportFinallyErrorToRDM(isFreeReReqSuccess, exception);
        RDM.onUserAction("event_para_comment_reply", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
