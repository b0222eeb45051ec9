package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bottom bar of a card: one button ("查看更多", "换一换" ...).
 */
public class CardMoreView extends LinearLayout {
    private final TextView mButton;

    public CardMoreView(Context context) {
        this(context, null);
    }

    public CardMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mButton = new TextView(context);
        mButton.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mButton.setPadding(pad, pad, pad, pad);
        mButton.setClickable(false);
        addView(mButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        mButton.setText(text);
    }

    public CharSequence getText() {
        return mButton.getText();
    }

    /** @param colorRes a colour resource id */
    public void setTextColor(int colorRes) {
        mButton.setTextColor(getResources().getColor(colorRes));
    }

    public TextView getmButton() {
        return mButton;
    }
}
