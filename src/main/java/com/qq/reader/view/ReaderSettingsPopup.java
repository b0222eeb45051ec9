/*
 * Builds a vertical dialog with four rows: brightness and night buttons, a text size slider, six
 * colour tiles and four option buttons. Every tap only forwards an id or event to whichever
 * listener is set at that moment. The slider is the one part that writes to AppConfig, saving the
 * size in pixels when a drag ends. The constructor reads the saved text size and the night flag
 * from AppConfig.NightModeConfig, and setNightMode can be called again later to restyle the
 * background and the night button's label.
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
 * The reading settings popup: brightness and night mode buttons, a text size slider, the paper
 * colours (0..4, 10 a colour of one's own) and the options orientation (1), read aloud (2),
 * auto-read (3) and read mode (4). Each part reports to its listener; the slider's size is kept
 * in the reading settings when the drag ends.
 */
public class ReaderSettingsPopup extends BaseDialog {

    public interface ActionListener {
        void onAdjustClick();

        void onNightModeClick();
    }

    public interface ZoomListener {
        void onZoomChanged(float sliderValue);

        void onZoomFinished();
    }

    public interface ColorListener {
        void onColorSelected(int viewid);
    }

    public interface OptionListener {
        void onOptionSelected(int viewid);
    }

    /** Text sizes of the slider, in sp. */
    static final int MIN_SP = 12;
    /**
     * The slider covers MIN_SP..MAX_SP, so its max is 24 and progress p stands for MIN_SP + p sp.
     */
    static final int MAX_SP = 36;
    /**
     * Five paper tiles: tile i reports id i to the ColorListener, and the custom tile after them
     * reports 10.
     */
    private static final int[] PAPERS = {0xFFF5EFDC, 0xFFFFFFFF, 0xFFE3EDCD, 0xFFFCE4EC, 0xFFDCE7F5};
    /**
     * Each pair holds the id passed to onOptionSelected, then the string resource of the button's
     * label.
     */
    private static final int[][] OPTIONS = {{1, R.string.readview_option_orientation},
            {2, R.string.readview_option_tts}, {3, R.string.readview_option_autoread},
            {4, R.string.readview_option_readmode}};

    private final LinearLayout root;
    private final TextView nightButton;
    private ActionListener actionListener;
    private ZoomListener zoomListener;
    private ColorListener colorListener;
    private OptionListener optionListener;

    /** theme 3 marks a laid-out book (epub), whose text size the book sets: no slider. */
    public ReaderSettingsPopup(final Activity activity, int theme) {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 24, 32, 24);

        LinearLayout buttons = new LinearLayout(activity);
        TextView adjust = button(activity, R.string.readview_brightness);
        adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAdjustClick();
                }
            }
        });
        nightButton = button(activity, R.string.readview_night);
        nightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onNightModeClick();
                }
            }
        });
        buttons.addView(adjust, weight());
        buttons.addView(nightButton, weight());
        root.addView(buttons);

        // scaledDensity converts between sp and px in both directions below, so the saved sizes
        // are in pixels.
        final float density = activity.getResources().getDisplayMetrics().scaledDensity;
        SeekBar zoom = new SeekBar(activity);
        zoom.setMax(MAX_SP - MIN_SP);
        // Converts the saved pixels to a slider position: 36 px at scaledDensity 2.0 is 18 sp,
        // which gives progress 6. SeekBar clamps values outside 0..24.
        zoom.setProgress(Math.round(AppConfig.NightModeConfig.getTextSize(activity) / density) - MIN_SP);
        zoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags are reported, not the setProgress call above; dragging to 10
                // reports (12 + 10) * 2.0 = 44 px.
                if (fromUser && zoomListener != null) {
                    zoomListener.onZoomChanged((MIN_SP + progress) * density);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The size is saved on release even when no listener is set, and onZoomFinished
                // follows.
                AppConfig.NightModeConfig.saveTextSize(activity, (MIN_SP + bar.getProgress()) * density);
                if (zoomListener != null) {
                    zoomListener.onZoomFinished();
                }
            }
        });
        // With theme 3 the slider is built and wired but never added, so no size is reported or
        // saved.
        if (theme != 3) {
            root.addView(zoom);
        }

        LinearLayout colors = new LinearLayout(activity);
        for (int i = 0; i < PAPERS.length; i++) {
            TextView paper = colorItem(activity, i);
            paper.setBackgroundColor(PAPERS[i]);
            colors.addView(paper, weight());
        }
        // Id 10 sets the custom tile apart from the paper indices 0..4; this tile has text and no
        // background colour.
        TextView custom = colorItem(activity, 10);
        custom.setText(R.string.readview_color_custom);
        colors.addView(custom, weight());
        root.addView(colors);

        LinearLayout options = new LinearLayout(activity);
        // option is a fresh final variable on each pass, so each button reports its own id.
        for (final int[] option : OPTIONS) {
            TextView item = button(activity, option[1]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionListener != null) {
                        optionListener.onOptionSelected(option[0]);
                    }
                }
            });
            options.addView(item, weight());
        }
        root.addView(options);
        initDialog(activity, root, 0, true, false, true);
        // Applies the global night flag as it stands at creation.
        setNightMode(AppConfig.NightModeConfig.nightMode);
    }

    /**
     * A new LayoutParams for every child: an equal share of the row by weight, with 8 px margins.
     */
    private static LinearLayout.LayoutParams weight() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(8, 8, 8, 8);
        return lp;
    }

    private static TextView button(Activity activity, int title) {
        TextView view = new TextView(activity);
        view.setText(title);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 20, 0, 20);
        return view;
    }

    private TextView colorItem(Activity activity, final int id) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 32, 0, 32);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorListener != null) {
                    colorListener.onColorSelected(id);
                }
            }
        });
        return view;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    public void setColorListener(ColorListener listener) {
        colorListener = listener;
    }

    public void setOptionListener(OptionListener listener) {
        optionListener = listener;
    }

    /** The night button offers the other mode. */
    public void setNightMode(boolean night) {
        // The background colour follows the flag.
        root.setBackgroundColor(night ? 0xFF1C1C1C : 0xFFF7F7F7);
        nightButton.setText(night ? R.string.readview_day : R.string.readview_night);
    }
}
