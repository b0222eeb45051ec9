/*
 * Shows a small rating in half-star steps and keeps a paired text view naming it. Both
 * setRatingText and every setRating refresh that text through showRatingText, so the text follows
 * the stars whichever is set first.
 */
package com.qq.reader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * A five-star rating bar that can name its rating in a text view beside it: texts[n - 1] for n
 * stars (a half star counts as the next whole one).
 */
public class ReaderRatingBar extends RatingBar {
    private TextView ratingTextView;
    private String[] ratingTexts;

    public ReaderRatingBar(Context context) {
        this(context, null);
    }

    public ReaderRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setStepSize(0.5f);
        // The bar is an indicator, so a touch can't change it; only code calls setRating.
        setIsIndicator(true);
    }

    /** The view that shows the rating's name, and the names for 1 to n stars. */
    public void setRatingText(TextView textView, String[] texts) {
        ratingTextView = textView;
        ratingTexts = texts;
        showRatingText();
    }

    @Override
    public synchronized void setRating(float rating) {
        super.setRating(rating);
        showRatingText();
    }

    private void showRatingText() {
        // Shows nothing until both the view and a non-empty array are given, which also covers
        // setRating calls made before setRatingText.
        if (ratingTextView == null || ratingTexts == null || ratingTexts.length == 0) {
            return;
        }
        // Rounds up and clamps to the array: 3.5 gives ceil 4 and index 3; 0 gives max 1 and index
        // 0; with three texts, 5 gives min 3 and index 2.
        int index = Math.min(ratingTexts.length, Math.max(1, (int) Math.ceil(getRating()))) - 1;
        ratingTextView.setText(ratingTexts[index]);
    }
}
