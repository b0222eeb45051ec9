package com.qq.reader.module.readpage.business.paragraphcomment.callback;

import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.readengine.model.BookNote;

/**
 * Receives changes from the paragraph comment screen: a new comment, a changed note, or a tap on
 * the input line.
 */
public interface ParagraphCommentCallback {
    void onCommentAdded(ParagraphComment comment);

    void onNoteChanged(BookNote note);

    void onInputClick();
}
