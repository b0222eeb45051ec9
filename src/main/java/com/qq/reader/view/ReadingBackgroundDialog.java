/*
 * Builds one row of five equal colour tiles, where tile i stands for background type i. A tap
 * writes that type to AppConfig.NightModeConfig and calls refreshContent, which reads the kept
 * type back, labels the matching tile and clears the rest. refreshBackground picks the row colour
 * from the global night flag. The constructor runs both methods once, and callers can run them
 * again after a change made elsewhere.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig;

/**
 * The reading backgrounds to choose from (the kept background type is marked); a choice is kept
 * in the reading settings.
 */
public class ReadingBackgroundDialog extends BaseDialog {
    /**
     * Tile colours by index; the index doubles as the saved background type.
     */
    private static final int[] BACKGROUNDS = {0xFFF5EFDC, 0xFFFFFFFF, 0xFFE3EDCD, 0xFFFCE4EC, 0xFFDCE7F5};

    private final LinearLayout root;
    private final TextView[] items = new TextView[BACKGROUNDS.length];

    public ReadingBackgroundDialog(Activity activity) {
        root = new LinearLayout(activity);
        root.setPadding(24, 24, 24, 24);
        for (int i = 0; i < BACKGROUNDS.length; i++) {
            // A final copy of i, so each tile saves its own type.
            final int type = i;
            items[i] = new TextView(activity);
            items[i].setGravity(Gravity.CENTER);
            items[i].setPadding(0, 40, 0, 40);
            items[i].setBackgroundColor(BACKGROUNDS[i]);
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.NightModeConfig.setReadBackgroundType(getActivity(), type);
                    // Rereads the setting instead of marking the tapped tile directly, so the
                    // marks show what was actually saved.
                    refreshContent();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(8, 8, 8, 8);
            root.addView(items[i], lp);
        }
        initDialog(activity, root, 0, true, true, true);
        refreshBackground();
        refreshContent();
    }

    /** The dialog's own colours follow day or night mode. */
    public void refreshBackground() {
        root.setBackgroundColor(AppConfig.NightModeConfig.nightMode ? 0xFF1C1C1C : 0xFFF7F7F7);
    }

    /** Marks the background kept now. */
    public void refreshContent() {
        int kept = AppConfig.NightModeConfig.getReadBackgroundType(getActivity());
        for (int i = 0; i < items.length; i++) {
            // If the kept type lies outside 0..4, no tile gets a label.
            items[i].setText(i == kept ? getActivity().getString(R.string.readview_selected) : "");
        }
    }
}
