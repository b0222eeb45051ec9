package com.qq.reader.module.readpage.business.paragraphcomment.callback;

import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.readengine.model.BookNote;

/**
 * Receives changes from the paragraph comment screen: a new comment, a new note, or a general data
 * change.
 */
public interface ParagraphCommentCallback {
    void onCommentAdded(ParagraphComment comment);

    void onNoteAdded(BookNote note);

    void onDataChanged();
}
