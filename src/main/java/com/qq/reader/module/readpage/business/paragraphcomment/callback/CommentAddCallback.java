/*
 * Reports the outcome of one post. ParagraphCommentManager calls one of these methods on the main
 * thread, if a callback is set, once each post gets a reply or an error.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.callback;

import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;

/** Hears whether a paragraph comment written in the editor was posted. */
public interface CommentAddCallback {
    void onAddSuccess(ParagraphComment comment);

    void onAddFailed();
}
