/*
 * Lays out a card's title row and fills it from a TitleData in setData: the title, a help mark
 * shown on request, and one label and value pair chosen between the rank and the fans value.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

/**
 * The title row of a fans-club card: the title with an optional help mark, and on the right a
 * "label value" pair (the fans value, or the rank, which opens the rank page when tapped).
 */
public class FansCardTitleView extends LinearLayout {
    public static class TitleData {
        public String title;
        public boolean showHelp;
        public View.OnClickListener helpClickListener;
        public boolean isLogin;
        public String valueLabel;
        public String value;
        public String rankLabel;
        public String rankValue;
        public View.OnClickListener rankClickListener;
    }

    private final TextView mTitle;
    private final View mHelp;
    private final TextView mLabel;
    private final TextView mValue;

    public FansCardTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fans_card_title_view, this, true);
        mTitle = (TextView) findViewById(R.id.fans_card_title);
        mHelp = findViewById(R.id.fans_card_help);
        mLabel = (TextView) findViewById(R.id.fans_card_label);
        mValue = (TextView) findViewById(R.id.fans_card_value);
    }

    public void setData(TitleData data) {
        mTitle.setText(data.title);
        mHelp.setVisibility(data.showHelp ? VISIBLE : GONE);
        // The help listener is set even when the mark is hidden.
        mHelp.setOnClickListener(data.helpClickListener);
        // A non-empty rankLabel puts the row in rank mode, and it wins over valueLabel.
        boolean rank = !TextUtils.isEmpty(data.rankLabel);
        String label = rank ? data.rankLabel : data.valueLabel;
        String value = rank ? data.rankValue : data.value;
        // a fans value means something only to a logged-in user
        boolean show = !TextUtils.isEmpty(label) && (rank || data.isLogin);
        // Example: a fans value label with isLogin false and no rank label hides both views, while
        // a rank label shows whatever the login state.
        mLabel.setVisibility(show ? VISIBLE : GONE);
        mValue.setVisibility(show ? VISIBLE : GONE);
        mLabel.setText(label);
        mValue.setText(value);
        // Outside rank mode the listeners are cleared, so a reused view loses an old rank tap.
        mValue.setOnClickListener(rank ? data.rankClickListener : null);
        mLabel.setOnClickListener(rank ? data.rankClickListener : null);
    }
}
