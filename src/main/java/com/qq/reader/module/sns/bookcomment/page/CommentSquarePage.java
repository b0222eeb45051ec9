/*
 * Native page for the comment square. buildUrl has BookClubJump build the square address from the
 * page's arguments. parseData runs the base parsing first, then adds a scrolling notice card
 * filled from the "notice" object and a hot-comment card filled from "hotComment", in that order.
 */
package com.qq.reader.module.sns.bookcomment.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.bookcomment.card.CommentSquareHotCommentCard;
import com.qq.reader.module.sns.bookcomment.card.CommentSquareVerticalAdvCard;

import org.json.JSONObject;

/**
 * The comment square ("pn_comment_square"): the notices that scroll at its top ("notice") and
 * the books whose comments are hot ("hotComment").
 */
public class CommentSquarePage extends NativePageBase {
    public CommentSquarePage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl("bookclub/square?");
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        addFilledCard(new CommentSquareVerticalAdvCard(this, "notice"), json.optJSONObject("notice"));
        addFilledCard(new CommentSquareHotCommentCard(this, "hotComment"), json.optJSONObject("hotComment"));
    }
}
