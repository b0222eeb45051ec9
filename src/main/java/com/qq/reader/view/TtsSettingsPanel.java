/*
 * Inflates the read-aloud panel, wires its speed bar and four buttons to ViewCallback methods, and
 * reads the stored speed into the bar through refresh. There are two show paths: show() appears
 * only while TTSManager is not stopped, and show(boolean) with true further requires autoShow.
 * showPanel skips both checks. hide keeps autoShow, so the panel returns on the next automatic
 * show, while cancel clears it.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.plugin.tts.TTSManager;

/**
 * The reader's bottom panel while it reads aloud: the speed (a change restarts the speech at
 * once), reading aloud from the current page, auto page turning instead, the speaker settings
 * screen and leaving reading aloud. The reader hears each through {@link ViewCallback}.
 */
public class TtsSettingsPanel extends BaseDialog {

    public interface ViewCallback {
        /** Leave reading aloud. */
        void onSpeakerStopped();

        /** The settings changed; command 1 restarts the speech at once. */
        void onSpeakerReady(int command);

        /** Read aloud from the current page. */
        void onSpeakerPaused();

        /** Turn the pages automatically instead. */
        void onShowNextPage();

        void openSpeakerSettings();
    }

    private ViewCallback listener;
    /** Whether {@link #show(boolean)} with true shows the panel. */
    private boolean autoShow;
    private final SeekBar speedBar;
    private final TextView speedText;

    public TtsSettingsPanel(Activity activity) {
        // The speed bar and label are looked up in rootView after this call, so the layout must be
        // inflated here first.
        initDialog(activity, null, R.layout.tts_settings_panel, STYLE_BOTTOM, true);
        speedBar = (SeekBar) rootView.findViewById(R.id.tts_panel_speed);
        speedText = (TextView) rootView.findViewById(R.id.tts_panel_speed_text);
        // Range 0 to 100, the same number that is stored as the speech speed.
        speedBar.setMax(100);
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the thumb while dragging; nothing is saved until the touch
                // ends.
                speedText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved once per drag, at release. Then the listener is asked to restart the
                // speech with command 1, so the new speed is heard at once.
                AppConfig.NightModeConfig.setTtsSpeed(getContext(), seekBar.getProgress());
                if (listener != null) {
                    listener.onSpeakerReady(1);
                }
            }
        });
        rootView.findViewById(R.id.tts_panel_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The panel stays open here, unlike the auto read and exit buttons, which
                    // close it before calling the listener.
                    listener.onSpeakerPaused();
                }
            }
        });
        rootView.findViewById(R.id.tts_panel_auto_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onShowNextPage();
                }
            }
        });
        rootView.findViewById(R.id.tts_panel_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openSpeakerSettings();
                }
            }
        });
        rootView.findViewById(R.id.tts_panel_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSpeakerStopped();
                }
            }
        });
        refresh();
    }

    public void setListener(ViewCallback listener) {
        this.listener = listener;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    /** With auto true, shows the panel only when it was set to show itself ({@link #setAutoShow}). */
    public void show(boolean auto) {
        if (!auto || autoShow) {
            show();
        }
    }

    /** Shows the panel only while reading aloud; {@link #showPanel()} shows it at any time. */
    @Override
    public void show() {
        // Any state other than STATE_STOPPED counts as reading aloud.
        if (TTSManager.getInstance().getState() != TTSManager.STATE_STOPPED) {
            super.show();
        }
    }

    public void showPanel() {
        // Reloads the stored speed first, so a value saved elsewhere shows in the bar.
        refresh();
        super.show();
    }

    /** Hides the panel; it shows itself again on the next {@link #show(boolean)}. */
    public void hide() {
        dismiss();
    }

    /** Closes the panel for good: it no longer shows itself. */
    @Override
    public void cancel() {
        // Cleared before the dialog closes, so any later show(true) does nothing until
        // setAutoShow(true) is called again.
        autoShow = false;
        super.cancel();
    }

    /** Shows the stored settings. */
    public void refresh() {
        // setProgress is clamped to the bar's 0–100 range and fires onProgressChanged, which
        // already sets the label; the next line sets the label from the clamped value as well.
        speedBar.setProgress(AppConfig.NightModeConfig.getTtsSpeed(getContext()));
        speedText.setText(String.valueOf(speedBar.getProgress()));
    }

    public void setNightMode(boolean night) {
        rootView.setBackgroundColor(night ? Color.rgb(0x22, 0x22, 0x22) : Color.WHITE);
        int text = night ? Color.rgb(0x99, 0x99, 0x99) : Color.rgb(0x33, 0x33, 0x33);
        int[] ids = {R.id.tts_panel_speed_label, R.id.tts_panel_speed_text, R.id.tts_panel_read,
                R.id.tts_panel_auto_read, R.id.tts_panel_settings, R.id.tts_panel_exit};
        // Each id is cast to TextView, so these views must be TextViews or their subclasses in the
        // layout.
        for (int id : ids) {
            ((TextView) rootView.findViewById(id)).setTextColor(text);
        }
    }
}
