/*
 * Displays a fixed empty-state card. The title and icon resource given to the constructor are
 * stored, and attachView pushes them into the EmptyView found in the card's layout.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.view.EmptyView;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class EmptyCardOfAuthorQA extends BaseEmptyCard {

    private final String title;
    private final int icon;

    public EmptyCardOfAuthorQA(NativePage p, String cardRootName, String title, int icon) {
        super(p, cardRootName);
        this.title = title;
        this.icon = icon;
        this.mDataState = 1001;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_answer_clubempyt_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Accepts any JSON without reading it, because everything this card shows comes from the
        // constructor arguments.
        return true;
    }

    @Override
    public void attachView() {
        EmptyView vw = (EmptyView) ViewUtils.findView(getRootView(), R.id.empty_questions);
        vw.setTitle(title);
        vw.setImageResource(icon);
        vw.setMode(0);
    }

}
