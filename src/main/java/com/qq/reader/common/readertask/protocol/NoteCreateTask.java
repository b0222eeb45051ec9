/*
 * Sends a new book note to the server as a POST with a JSON body taken from the BookNote. The
 * constructor picks the endpoint and getRequestContent serialises the note's position, text and
 * visibility. Both RDM overrides log the para-comment-create event after the base reporting,
 * marked as success or failure.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.readengine.model.BookNote;

import org.json.JSONObject;

public class NoteCreateTask extends ReaderProtocolJSONTask {
    /**
     * The note being sent; the constructor reads it to choose the endpoint and getRequestContent
     * reads it again for the body.
     */
    private BookNote mNote;

    public NoteCreateTask(BookNote bookNote, ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
        this.mNote = bookNote;
        // A paragraph offset of 0 or more sends the note to the paragraph-note URL; a negative
        // offset such as -1 uses the plain note URL.
        if (this.mNote.getParagraphOffset() >= 0) {
            mUrl = AppConfig2.ServerConfig.PARA_NOTE_CREATE_URL;
        } else {
            mUrl = AppConfig2.ServerConfig.NOTE_CREATE_URL;
        }
        setFailedType(1, 1);
    }

    @Override
    protected String getRequestContent() {
        int i = 1;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("bid", this.mNote.getBookId());
            jSONObject.put("startUuid", this.mNote.getStartUuid());
            jSONObject.put("startCid", this.mNote.getStartCid());
            jSONObject.put("endUuid", this.mNote.getEndUuid());
            jSONObject.put("endCid", this.mNote.getEndCid());
            jSONObject.put("paragraphOffset", this.mNote.getParagraphOffset());
            jSONObject.put("startOffset", this.mNote.getStartOffset());
            jSONObject.put("endOffset", this.mNote.getEndOffset());
            jSONObject.put("lineContent", this.mNote.getLineContent());
            jSONObject.put("note", this.mNote.getNoteContent());
            // pub is 0 for a private note and 1 otherwise.
            jSONObject.put("pub", this.mNote.isPrivate() ? 0 : i);
            jSONObject.put("noteType", this.mNote.getNoteType());
            // spot is added only for a public note that is not spot-hidden; in every other case
            // the key is absent rather than 0.
            if (!this.mNote.isPrivate() && !this.mNote.isSpotHidden()) {
                jSONObject.put("spot", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    protected void reportSuccessToRDM(boolean shouldRetry) {
        super.reportSuccessToRDM(shouldRetry);
        RDM.onUserAction("event_para_comment_create", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isFreeReReqSuccess, Exception exception) {
        super.reportFinallyErrorToRDM(isFreeReReqSuccess, exception);
        RDM.onUserAction("event_para_comment_create", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}
