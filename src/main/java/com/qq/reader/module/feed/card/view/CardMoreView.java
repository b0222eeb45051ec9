/*
 * A RelativeLayout that inflates card_more_view into itself and exposes its button's text and
 * colour.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixlefen.fangtang.R;

/**
 * The bottom bar of a card: one button ("查看更多", "换一换" ...) with an arrow at its end.
 */
public class CardMoreView extends RelativeLayout {
    private final Button mButton;

    public CardMoreView(Context context) {
        this(context, null);
    }

    public CardMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.card_more_view, this, true);
        mButton = (Button) findViewById(R.id.concept_more_button);
        // The button doesn't consume taps, so they reach this view's own click handling.
        mButton.setClickable(false);
    }

    public void setText(CharSequence text) {
        mButton.setText(text);
    }

    public CharSequence getText() {
        return mButton.getText();
    }

    /** @param colorRes a colour resource id */
    public void setTextColor(int colorRes) {
        // Takes a resource id, not a colour value; it is resolved through the view's resources on
        // each call.
        mButton.setTextColor(getResources().getColor(colorRes));
    }

    public Button getmButton() {
        return mButton;
    }
}
