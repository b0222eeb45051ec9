/*
 * Draws a rating as five equally wide image views, each showing the full or the empty drawable.
 * Every change of the rating or of either drawable goes through showStars, so the views always
 * match the current fields. A tap on a star calls setStar with that star's number.
 */
package com.qq.reader.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars: the first {@link #setStar} of them drawn full, the rest empty. A tap on a
 * star gives the bar that many stars.
 */
public class RatingBarView extends LinearLayout {
    private static final int STAR_COUNT = 5;
    private Drawable emptyDrawable;
    private Drawable fillDrawable;
    /**
     * Kept within 0..5 by setStar; it starts at 0, so every star shows empty until a rating is
     * set.
     */
    private float star;

    public RatingBarView(Context context) {
        this(context, null);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Copied into a final local so each listener keeps its own count: tapping the third
            // star sets 3.
            final int stars = i + 1;
            ImageView starView = new ImageView(context);
            starView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(stars, true);
                }
            });
            // Width 0 with weight 1 splits the row's width evenly among the five stars.
            addView(starView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setStarEmptyDrawable(Drawable drawable) {
        this.emptyDrawable = drawable;
        // Until a drawable is set, the stars that use it show no image, since the null field is
        // passed on as it is.
        showStars();
    }

    public void setStarFillDrawable(Drawable drawable) {
        this.fillDrawable = drawable;
        showStars();
    }

    /**
     * Sets the number of full stars (0..5, a fraction counts as a full star) and redraws. byUser
     * tells a star the reader chose from one the code set; the bar draws both the same.
     */
    public void setStar(float star, boolean byUser) {
        // Out-of-range input is clamped: 7 becomes 5 and -1 becomes 0.
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        showStars();
    }

    public float getStar() {
        return star;
    }

    /**
     * Math.ceil makes a fraction fill the next star: 2.3 gives 3, so stars 0, 1 and 2 (i < 3) are
     * full and 3 and 4 are empty.
     */
    private void showStars() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i < Math.ceil(star) ? fillDrawable : emptyDrawable);
        }
    }
}
