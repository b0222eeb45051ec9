package com.qq.reader.view;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

/**
 * A slider for the reading screen's brightness: it sets the window's brightness (1 to 100 per
 * cent) while it moves.
 */
public class BrightnessView extends BaseDialog implements ReaderPanelContent {
    private final SeekBar seekBar;

    public BrightnessView(final Activity activity) {
        seekBar = new SeekBar(activity);
        seekBar.setMax(100);
        seekBar.setPadding(48, 32, 48, 32);
        float current = activity.getWindow().getAttributes().screenBrightness;
        seekBar.setProgress(current < 0 ? 50 : (int) (current * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.screenBrightness = Math.max(1, progress) / 100f;
                activity.getWindow().setAttributes(lp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        initDialog(activity, seekBar, 0, true, false, true);
    }

    @Override
    public View getPanelView() {
        return seekBar;
    }
}
