/*
 * Updates an existing note's text and public state with a POST. Its JSON body carries the note id,
 * the content, the pub value and, when one is known, the paragraph offset. The constructor only
 * stores the values; getRequestContent builds the body, and both RDM overrides log the
 * para-comment-update event after the base reporting.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

public class NoteUpdateTask extends ReaderProtocolJSONTask {
    private String mContent;
    private int mPubState;
    private String mUUID;
    /**
     * Defaults to -1, which marks the offset as absent; the constructor always overwrites it with
     * the caller's value.
     */
    private int mParagraphOffset = -1;

    public NoteUpdateTask(String uuid, String content, int pubState, int paragraphOffset, ProtocolTaskListener callBack) {
        super(callBack);
        mUrl = AppConfig2.ServerConfig.NOTE_UPDATE_URL;
        this.mUUID = uuid;
        this.mContent = content;
        this.mPubState = pubState;
        this.mParagraphOffset = paragraphOffset;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        try {
            object.put("paraCmtId", this.mUUID);
            object.put("content", this.mContent);
            object.put("pub", this.mPubState);
            // A negative offset leaves paragraphOffset out of the body, e.g. -1 sends only
            // paraCmtId, content and pub.
            if (this.mParagraphOffset >= 0) {
                object.put("paragraphOffset", this.mParagraphOffset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    protected void reportSuccessToRDM(boolean shouldRetry) {
        super.reportSuccessToRDM(shouldRetry);
        RDM.onUserAction("event_para_comment_update", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isFreeReReqSuccess, Exception exception) {
        super.reportFinallyErrorToRDM(isFreeReReqSuccess, exception);
        RDM.onUserAction("event_para_comment_update", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}
