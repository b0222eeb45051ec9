/*
 * Encodes an update of an older note entirely in the URL query: the old-note update URL followed
 * by paraCmtId, the start and end uuid, the start and end offset and the paragraph offset. All of
 * these are read from the BookNote once in the constructor, so later changes to the note do not
 * alter the URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.readengine.model.BookNote;

public class NoteUpdateForOldNoteTask extends ReaderProtocolJSONTask {
    /**
     * Used only as the source of the URL values.
     */
    private BookNote mNote;

    public NoteUpdateForOldNoteTask(BookNote bookNote, ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
        this.mNote = bookNote;
        mUrl = new StringBuilder(AppConfig2.ServerConfig.OLD_NOTE_UPDATE_URL).append("paraCmtId=").append(this.mNote.getParaCommentId()).append("&startUuid=").append(this.mNote.getStartUuid()).append("&endUuid=").append(this.mNote.getEndUuid()).append("&startOffset=").append(this.mNote.getStartOffset()).append("&endOffset=").append(this.mNote.getEndOffset()).append("&paragraphOffset=").append(this.mNote.getParagraphOffset()).toString();
    }
}
