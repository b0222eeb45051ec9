/*
 * Shows one book comment with its reply thread, on top of the chapter-comment page's paging and
 * reply handling. buildUrl names the comment, its book, its ctype and the floor window to load.
 * parseComment lets the chapter page parse first, then adds the head cards chosen by the comment's
 * kind, and createCard makes each reply card. The head card is not a BaseCommentCard, so
 * indexOfSignal and removeCardBySignal take it out of the card list around the inherited search
 * and put it back at the front, shifting the result so it still indexes the full list.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubCommentBottomCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubWorldNewsCommentDetailCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookCommentDetailEventCard;
import com.qq.reader.module.bookstore.qnative.card.impl.PrizeEventCard;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;
import com.qq.reader.module.sns.reply.comment.ChapterCommentPage;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfBookCommentDetail;

import org.json.JSONObject;

import java.util.function.IntSupplier;

/**
 * The detail of one book comment (the enter bundle's "URL_BUILD_PERE_BOOK_ID", "COMMENT_ID" and
 * "CTYPE"): the comment ("comment"; by its "kind" a world-news head, or its "event" above it) and
 * below it its topics and publish time, then its replies, paged and answered as a chapter's
 * comments are (ctype 10: a book list's comment, 14: a topic's post).
 */
public class BookCommentDetailPage extends ChapterCommentPage {
    public long bookId;
    public String commentId;

    public BookCommentDetailPage(Bundle arguments) {
        super(arguments);
        bookId = arguments.getLong(BookDetailPage.KEY_BOOK_ID);
        commentId = arguments.getString("COMMENT_ID");
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // A missing comment id becomes an empty commentid parameter; floor_index and floor_next
        // fall back to the defaults shown when the bundle doesn't carry them.
        return new BookClubJump(bundle).buildUrl("comment/detail?bid=" + bookId + "&commentid="
                + (commentId == null ? "" : commentId) + "&ctype=" + ctype
                + "&index=" + bundle.getInt("floor_index", 2147473647) + "&next=" + bundle.getInt("floor_next", -20));
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfBookCommentDetail.class;
    }

    @Override
    public void parseComment(JSONObject json) {
        // The chapter page parses first; the head cards are added only when the reply has a
        // "comment" object and the page doesn't hide its head.
        super.parseComment(json);
        JSONObject comment = json.optJSONObject("comment");
        if (comment != null && !shouldHideHeaderCards()) {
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
            // The bottom card follows whichever head was chosen, so it comes after the comment
            // card in the card list.
            addFilledCard(new BookClubCommentBottomCard(this, "bottom", ctype), comment);
        }
    }

    @Override
    protected BaseCommentCard createCard(JSONObject jsonObject) {
        // The card type follows ctype: 10 gives BOOK_LIST_REPLY, 14 gives TOPICS_REPLY, and any
        // other value gives BOOK_COMMENT_REPLY.
        CommonReplyCard card = new CommonReplyCard(this, ctype == 10 ? "BOOK_LIST_REPLY"
                : ctype == 14 ? "TOPICS_REPLY" : "BOOK_COMMENT_REPLY", ctype);
        if (!card.fillData(jsonObject)) {
            // A reply that doesn't fill yields no card.
            return null;
        }
        card.setEventListener(getEventListener());
        // Each reply card is given the comment writer's uid from the page.
        card.mCommentUid = userUid;
        return card;
    }

    /** The event head is no comment card (it holds no signal): the search passes over it. */
    @Override
    public int indexOfSignal(final String signal) {
        return belowHead(new IntSupplier() {
            @Override
            public int getAsInt() {
                return BookCommentDetailPage.super.indexOfSignal(signal);
            }
        });
    }

    @Override
    public int removeCardBySignal(final String signal) {
        return belowHead(new IntSupplier() {
            @Override
            public int getAsInt() {
                return BookCommentDetailPage.super.removeCardBySignal(signal);
            }
        });
    }

    private int belowHead(IntSupplier search) {
        // Only a non-comment card at position 0 is taken out; an empty list or a comment card at
        // the front leaves the list untouched.
        BaseCard head = !cards.isEmpty() && !(cards.get(0) instanceof BaseCommentCard) ? cards.remove(0) : null;
        int index = search.getAsInt();
        if (head != null) {
            cards.add(0, head);
            // Putting the head back shifts every card by one, so a found index grows by one. For
            // example, a match at 2 in the shortened list is 3 in the full list, while a negative
            // "not found" result stays as it is.
            index = index < 0 ? index : index + 1;
        }
        return index;
    }
}
