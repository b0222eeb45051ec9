/*
 * Builds the reader's bottom menu in code: a SeekBar and a row of equal-width turn-mode labels.
 * While the user drags, the SeekBar reports its 0..STEPS progress to the MenuListener as a
 * fraction. Clicking a label highlights it through selectTurn and passes its index to onTurnState.
 * The first highlight comes from the turn page mode saved in AppConfig. build runs from the
 * constructor, and again from bindActivity for a different activity; menuListener is a field, so a
 * listener set earlier survives the rebuild.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig;

/**
 * The reader's bottom menu: a slider that drags the page through the book (0..1 of it) and the
 * page turn choices (0 flip, 1 slide, 2 none). The {@link MenuListener} does the moving.
 */
public class DialogView extends BaseDialog {

    public interface MenuListener {
        void onTurnDrag(float percent);

        void onTurnRelease();

        void onTurnState(int state);
    }

    /**
     * Resolution of the slider. Progress is divided by this to give the fraction, so progress 250
     * reaches onTurnDrag as 0.25 and the full 1000 as 1.0.
     */
    private static final int STEPS = 1000;
    /**
     * The array index is the state handed to selectTurn and onTurnState, so this order must match
     * the saved turn page mode values.
     */
    private static final int[] TURN_MODES = {R.string.readview_turn_flip, R.string.readview_turn_slide,
            R.string.readview_turn_none};

    private MenuListener menuListener;
    private TextView[] turnViews;

    public DialogView(Activity activity) {
        build(activity);
    }

    private void build(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF7F7F7);
        root.setPadding(32, 24, 32, 24);
        SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(STEPS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser filters out progress set from code, so only a drag by the user moves
                // the page.
                if (fromUser && menuListener != null) {
                    menuListener.onTurnDrag((float) progress / STEPS);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Fires at the end of every touch on the slider, even one that did not change the
                // progress.
                if (menuListener != null) {
                    menuListener.onTurnRelease();
                }
            }
        });
        root.addView(seekBar);
        LinearLayout modes = new LinearLayout(activity);
        turnViews = new TextView[TURN_MODES.length];
        for (int i = 0; i < TURN_MODES.length; i++) {
            // Copied into a final local because the anonymous listener below needs a fixed value
            // for this label, not the changing loop counter.
            final int state = i;
            TextView mode = new TextView(activity);
            mode.setText(TURN_MODES[i]);
            mode.setGravity(Gravity.CENTER);
            mode.setPadding(0, 24, 0, 24);
            mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight moves first, even when no listener is set, so the row always
                    // shows the last choice.
                    selectTurn(state);
                    if (menuListener != null) {
                        menuListener.onTurnState(state);
                    }
                }
            });
            modes.addView(mode, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            turnViews[i] = mode;
        }
        root.addView(modes);
        initDialog(activity, root, 0, true, false, true);
        // Marks the saved mode. A saved value outside 0..2 leaves every label unselected, because
        // selectTurn finds no matching index.
        selectTurn(AppConfig.NightModeConfig.getTurnPageMode(activity));
    }

    private void selectTurn(int state) {
        // Exactly one label, the one at state, gets the selected flag and the orange text; all
        // others get the dark grey.
        for (int i = 0; i < turnViews.length; i++) {
            turnViews[i].setSelected(i == state);
            turnViews[i].setTextColor(i == state ? 0xFFE66A2C : 0xFF333333);
        }
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    /** Builds the menu again on activity when it belongs to another one (the listener stays). */
    public void bindActivity(Activity activity) {
        // dismiss comes before build so the old dialog closes before turnViews and the content are
        // replaced for the new activity.
        if (activity != getActivity()) {
            dismiss();
            build(activity);
        }
    }
}
