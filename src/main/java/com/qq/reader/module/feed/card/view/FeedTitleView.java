/*
 * Builds a horizontal row in code, with a 16sp title followed by a 12sp intro, and toggles the
 * intro's visibility on each setTitle.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A feed card's title with its short intro beside it (hidden when there is none).
 */
public class FeedTitleView extends LinearLayout {
    private final TextView mTitle;
    private final TextView mIntro;

    public FeedTitleView(Context context) {
        this(context, null);
    }

    public FeedTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 12 dp in px; for example, density 3 gives 36 px side padding and 18 px top and bottom.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        mTitle = new TextView(context);
        mTitle.setTextSize(16);
        addView(mTitle);
        mIntro = new TextView(context);
        mIntro.setTextSize(12);
        mIntro.setPadding(padding / 2, 0, 0, 0);
        addView(mIntro);
    }

    public void setTitle(String title, String intro) {
        mTitle.setText(title);
        mIntro.setText(intro);
        // A null or empty intro hides the view, so its left padding doesn't leave a gap after the
        // title.
        mIntro.setVisibility(TextUtils.isEmpty(intro) ? GONE : VISIBLE);
    }
}
