/*
 * Builds a dialog with a row of three equal-width tiles above a single centred entry; each tile
 * takes its label from THEMES and its colour from THEME_COLORS at the same index. A tile tap
 * reports its index 0..2 to the ViewEventListener, and the entry tap calls the ActionListener.
 * Neither tap closes the dialog here, and a tap with no listener set does nothing.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

/**
 * The reading theme popup: a row of the night reading themes (a tap hands the theme's number to
 * the {@link ViewEventListener}) and a "more settings" entry for the {@link ActionListener}.
 */
public class PricePopup extends BaseDialog {

    public interface ViewEventListener {
        void onThemeSelected(int theme);
    }

    public interface ActionListener {
        void onActionClick();
    }

    /**
     * Parallel to THEME_COLORS: index i gives a tile's label and background, and i is also the
     * number the tile reports.
     */
    private static final int[] THEMES = {R.string.readview_theme_0, R.string.readview_theme_1,
            R.string.readview_theme_2};
    private static final int[] THEME_COLORS = {0xFF1C1C1C, 0xFF0F1A12, 0xFF1F1A14};

    private ViewEventListener viewEventListener;
    private ActionListener actionListener;

    public PricePopup(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF7F7F7);
        LinearLayout themes = new LinearLayout(activity);
        for (int i = 0; i < THEMES.length; i++) {
            // The loop counter keeps changing, so each listener captures its own final copy: the
            // second tile reports 1.
            final int theme = i;
            TextView item = new TextView(activity);
            item.setText(THEMES[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 32, 0, 32);
            item.setTextColor(0xFF8A8A8A);
            item.setBackgroundColor(THEME_COLORS[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after construction still takes
                    // effect.
                    if (viewEventListener != null) {
                        viewEventListener.onThemeSelected(theme);
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly across the three tiles, with 12 px
            // margins around each.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(12, 12, 12, 12);
            themes.addView(item, lp);
        }
        root.addView(themes);
        TextView more = new TextView(activity);
        more.setText(R.string.readview_more_settings);
        more.setGravity(Gravity.CENTER);
        more.setPadding(0, 24, 0, 24);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onActionClick();
                }
            }
        });
        root.addView(more);
        initDialog(activity, root, 0, true, false, true);
    }

    public void setViewEventListener(ViewEventListener listener) {
        viewEventListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }
}
