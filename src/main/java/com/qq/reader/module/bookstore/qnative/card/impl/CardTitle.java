/*
 * Inflates one title layout into itself and keeps its four text views; the setters fill them, and
 * the private helper hides any view whose text is empty, so missing parts take no space. The
 * right-end and bottom introductions are separate views and can both show.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

/**
 * The title row of a card: the title, a promotion text beside it and an introduction (at the
 * right end or under the title).
 */
public class CardTitle extends RelativeLayout {
    protected TextView mTitleView;
    protected TextView mPromotionView;
    protected TextView mIntroRightView;
    protected TextView mIntroBottomView;

    public CardTitle(Context context) {
        this(context, null);
    }

    public CardTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below find them at once.
        LayoutInflater.from(context).inflate(R.layout.card_title_view, this, true);
        mTitleView = (TextView) findViewById(R.id.cardtitle_title);
        mPromotionView = (TextView) findViewById(R.id.cardtitle_promotion);
        mIntroRightView = (TextView) findViewById(R.id.cardtitle_introduction_rightend);
        mIntroBottomView = (TextView) findViewById(R.id.cardtitle_intro_bottom);
    }

    /**
     * @param style the title's look (0 plain; others as the card asks)
     * @param title the title
     * @param promotion the text beside the title, hidden when empty
     * @param intro the introduction at the right end, hidden when empty
     */
    public void setCardTitle(int style, String title, String promotion, String intro) {
        // The title is set as given and stays visible even when empty; only the promotion and
        // right-end introduction are hidden on empty text.
        setCardTitle(title);
        setText(mPromotionView, promotion);
        setText(mIntroRightView, intro);
    }

    public void setCardTitle(String title) {
        mTitleView.setText(title);
    }

    public String getCardTitle() {
        // Returns whatever the title view holds, "" if nothing was set.
        return mTitleView.getText().toString();
    }

    public void setCardIntroductionRightEnd(String intro) {
        setText(mIntroRightView, intro);
    }

    public void setCardIntroductionBottom(String intro) {
        setText(mIntroBottomView, intro);
    }

    private static void setText(TextView view, String text) {
        // Null and "" both count as empty and make the view GONE; any other text makes it VISIBLE
        // again.
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
