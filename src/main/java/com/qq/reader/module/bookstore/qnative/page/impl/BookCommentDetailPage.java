package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubCommentBottomCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubWorldNewsCommentDetailCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookCommentDetailEventCard;
import com.qq.reader.module.bookstore.qnative.card.impl.PrizeEventCard;

import org.json.JSONObject;

/**
 * The detail of one book comment (the enter bundle's "URL_BUILD_PERE_BOOK_ID", "COMMENT_ID" and
 * "CTYPE"): the comment ("comment"; by its "kind" a world-news head, or its "event" above it) and
 * below it its topics and publish time.
 */
public class BookCommentDetailPage extends NativePageBase {
    public long bookId;
    public String commentId;
    public int ctype;

    public BookCommentDetailPage(Bundle arguments) {
        super(arguments);
        bookId = arguments == null ? 0 : arguments.getLong(BookDetailPage.KEY_BOOK_ID);
        commentId = arguments == null ? null : arguments.getString("COMMENT_ID");
        ctype = arguments == null ? 0 : arguments.getInt("CTYPE");
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl("comment/detail?bid=" + bookId + "&commentid="
                + (commentId == null ? "" : commentId) + "&ctype=" + ctype);
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONObject comment = json.optJSONObject("comment");
        if (comment != null) {
            // by the comment's kind: a world-news (reward) comment has its own head; an event
            // comment shows its event above it
            if ("worldNews".equals(comment.optString("kind"))) {
                addFilledCard(new BookClubWorldNewsCommentDetailCard(this, "comment", ctype), comment);
            } else {
                if ("event".equals(comment.optString("kind")) && comment.optJSONObject("event") != null) {
                    addFilledCard(new BookCommentDetailEventCard(this, "event"), comment.optJSONObject("event"));
                }
                addFilledCard(new PrizeEventCard(this, "comment", ctype), comment);
            }
            addFilledCard(new BookClubCommentBottomCard(this, "bottom", ctype), comment);
        }
    }
}
