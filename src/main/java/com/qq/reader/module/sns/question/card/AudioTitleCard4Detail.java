/*
 * Card that reads a title and content from its JSON and hands both to the CardTitle root view of
 * audio_question_titlecard4detail. parseData always returns true, even when keys are absent.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

@Deprecated
public class AudioTitleCard4Detail extends BaseCard {
    private String mContent;
    private String mTitle;

    public AudioTitleCard4Detail(NativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_question_titlecard4detail;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        this.mTitle = json.optString("title");
        this.mContent = json.optString("content");
        return true;
    }

    @Override
    public void attachView() {
        ((CardTitle) getRootView()).setCardTitle(37, this.mTitle, this.mContent, "");
    }
}
