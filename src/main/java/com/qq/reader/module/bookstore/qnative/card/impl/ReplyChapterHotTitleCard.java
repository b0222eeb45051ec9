/*
 * Reads "title" and writes it into the shared title layout's text view; parseData always accepts
 * the card, so a missing title gives an empty heading.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONObject;

/** The title over a comment page's hot replies (the section's "title"). */
public class ReplyChapterHotTitleCard extends BaseCommentCard {
    private String mTitle;

    public ReplyChapterHotTitleCard(NativePage page, String cardId, int ctype) {
        super(page, cardId, ctype);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.reply_common_card_title;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        mTitle = json.optString("title");
        // optString gives "" when the key is absent, and the card is never rejected.
        return true;
    }

    @Override
    public void attachView() {
        TextView title = ViewUtils.findView(getRootView(), R.id.card_title_text);
        // The null check covers layouts that lack the title text view.
        if (title != null) {
            title.setText(mTitle);
        }
    }
}
