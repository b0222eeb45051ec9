/*
 * Builds a row with a label, a smaller button, the current size and a larger button. Each button
 * calls stepTextSize with minus or plus STEP_SP. That method turns the size saved in AppConfig,
 * kept in pixels, into sp, steps and clamps it, and saves the new pixel size back. It also sends
 * the new size to the page switcher and refreshes the number shown. setNightMode only recolors the
 * background and the number.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;

/**
 * The font size panel: smaller and larger buttons step the reading text size (kept in the
 * reading settings) and lay the page out again.
 */
public class FontPanelView extends BaseDialog {
    /** Text sizes, in sp, the buttons step between. */
    static final int MIN_SP = 12;
    static final int MAX_SP = 36;
    /**
     * Each tap moves 2 sp, so from 12 the reachable sizes are 12, 14, up to 36.
     */
    private static final int STEP_SP = 2;

    private final ReaderPageSwither pageSwitcher;
    private final LinearLayout root;
    private final TextView sizeView;

    public FontPanelView(Activity activity, ReaderPageSwither pageSwitcher) {
        this.pageSwitcher = pageSwitcher;
        root = new LinearLayout(activity);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(32, 24, 32, 24);
        TextView label = new TextView(activity);
        label.setText(R.string.readview_font_size);
        root.addView(label);
        Button smaller = new Button(activity);
        smaller.setText(R.string.readview_font_smaller);
        sizeView = new TextView(activity);
        sizeView.setGravity(Gravity.CENTER);
        Button larger = new Button(activity);
        larger.setText(R.string.readview_font_larger);
        root.addView(smaller, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(sizeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(larger, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        smaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepTextSize(-STEP_SP);
            }
        });
        larger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepTextSize(STEP_SP);
            }
        });
        initDialog(activity, root, 0, true, false, true);
        showSize();
    }

    private float scaledDensity() {
        return getActivity().getResources().getDisplayMetrics().scaledDensity;
    }

    /** Moves the text size by stepSp within MIN_SP..MAX_SP, saves it and applies it. */
    void stepTextSize(int stepSp) {
        float density = scaledDensity();
        // The saved size is in pixels. With scaledDensity 3 and a saved 54 px, this gives
        // round(18) + 2 = 20 sp.
        int sp = Math.round(AppConfig.NightModeConfig.getTextSize(getActivity()) / density) + stepSp;
        // Clamps to the range, so 36 + 2 gives 36 and 12 - 2 gives 12. At either end a tap saves
        // the same size again.
        sp = Math.max(MIN_SP, Math.min(MAX_SP, sp));
        // Back to pixels: 20 sp at density 3 saves and applies 60 px.
        float size = sp * density;
        AppConfig.NightModeConfig.saveTextSize(getActivity(), size);
        // The size is saved even without a page switcher, so the setting still changes.
        if (pageSwitcher != null) {
            pageSwitcher.setTextSize(size);
        }
        showSize();
    }

    private void showSize() {
        // Shows the saved pixel size converted to sp and rounded, so the number matches the sp
        // value stepTextSize worked with.
        sizeView.setText(String.valueOf(Math.round(AppConfig.NightModeConfig.getTextSize(getActivity()) / scaledDensity())));
    }

    public void setNightMode(boolean night) {
        root.setBackgroundColor(night ? 0xFF1C1C1C : 0xFFF7F7F7);
        sizeView.setTextColor(night ? 0xFF8A8A8A : 0xFF333333);
    }
}
