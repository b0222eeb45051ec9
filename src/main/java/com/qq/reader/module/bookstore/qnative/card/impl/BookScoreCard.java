/*
 * A one-line card: parseData reads the nested "score" object into a score string and a rater
 * count, rejecting the card when that object is absent. attachView writes both into the shared
 * title layout as one line.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONObject;

/** The book's score on a comment page ("score": score and the number of raters). */
public class BookScoreCard extends BaseCommentCard {
    private String mScore;
    private int mCount;

    public BookScoreCard(NativePage page, String cardId, int ctype) {
        super(page, cardId, ctype);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.reply_common_card_title;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        JSONObject score = json.optJSONObject("score");
        if (score == null) {
            // Without a "score" object parseData returns false, so the card is not accepted.
            return false;
        }
        mScore = score.optString("score");
        // A missing count reads as 0.
        mCount = score.optInt("count");
        return true;
    }

    @Override
    public void attachView() {
        TextView text = ViewUtils.findView(getRootView(), R.id.card_title_text);
        if (text != null) {
            // Example: score "8.5" and count 120 give "评分 8.5（120人评）". The null check covers
            // layouts that lack the title text view.
            text.setText("评分 " + mScore + "（" + mCount + "人评）");
        }
    }
}
