/*
 * Card that reads a title and an introduction from its JSON and shows them in the cardtitle_title
 * and cardtitle_introduction text views of audio_question_titlecard. parseData always succeeds,
 * and attachView binds the stored strings.
 */
package com.qq.reader.module.sns.question.card;

import android.widget.TextView;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class AudioTitleCard extends BaseCard {
    private String mContent;
    private String mTitle;

    public AudioTitleCard(NativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_question_titlecard;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // optString returns an empty string for a missing key, so a card without a title or
        // content still parses and simply shows blank text.
        this.mTitle = json.optString("title");
        this.mContent = json.optString("content");
        return true;
    }

    @Override
    public void attachView() {
        ((TextView) ViewUtils.findView(getRootView(), R.id.cardtitle_title)).setText(this.mTitle);
        ((TextView) ViewUtils.findView(getRootView(), R.id.cardtitle_introduction)).setText(this.mContent);
    }
}
