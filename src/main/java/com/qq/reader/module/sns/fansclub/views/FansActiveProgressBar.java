/*
 * Inflates a min level, max level, score text and bar, and setData maps an ActiveData's score onto
 * them; min and max must both be set.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

/**
 * The user's active points between the active level reached (min) and the next one (max): the two
 * levels at the ends and a bar filled by how far the score has gone from min's score to max's.
 */
public class FansActiveProgressBar extends LinearLayout {
    public static class LevelData {
        public int score;
        public int activeLevel;
    }

    public static class ActiveData {
        public int score;
        public LevelData min;
        public LevelData max;
    }

    private final TextView mMin;
    private final TextView mMax;
    private final ProgressBar mBar;
    private final TextView mScore;

    public FansActiveProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fans_active_progress_bar, this, true);
        mMin = (TextView) findViewById(R.id.fans_active_min);
        mMax = (TextView) findViewById(R.id.fans_active_max);
        mBar = (ProgressBar) findViewById(R.id.fans_active_bar);
        mScore = (TextView) findViewById(R.id.fans_active_score);
    }

    public void setData(ActiveData data) {
        mMin.setText("LV" + data.min.activeLevel);
        mMax.setText("LV" + data.max.activeLevel);
        // The text is the raw score over the next level's score, such as 250/300.
        mScore.setText(data.score + "/" + data.max.score);
        int span = data.max.score - data.min.score;
        // Percent of the way from min to max: min 100, max 300 and score 250 give 150*100/200 =
        // 75. The long product avoids int overflow, and a span of zero or less shows a full bar.
        int progress = span <= 0 ? 100 : (int) ((data.score - data.min.score) * 100L / span);
        // A score below min or above max clamps to 0 or 100.
        mBar.setProgress(Math.max(0, Math.min(100, progress)));
    }
}
