/*
 * Builds the PK reply body with the chapter fields added, and posts it the same way as its parent.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;

/**
 * Posts a reply to a chapter comment (or to a reply of it, when a quoted reply is given). The
 * fake reply id the screen shows until the answer comes goes along, so the answer names it.
 */
public class AddChapterReplyTask extends AddPKReplyTask {
    public AddChapterReplyTask(String bid, int replyType, String commentId, String quotedReplyId, String quotedUid,
                               String content, String fakeReplyId, int chapterId, long chapterUuid, int ctype) {
        // side is always 0 for a chapter reply; the parent puts every other field.
        super(bid, replyType, commentId, quotedReplyId, quotedUid, content, fakeReplyId, ctype, 0);
        put("chapterId", chapterId);
        put("chapterUuid", chapterUuid);
        // Sets the same URL the parent has already set.
        mUrl = AppConfig2.CommentUrls.ADD_REPLY_URL;
    }
}
