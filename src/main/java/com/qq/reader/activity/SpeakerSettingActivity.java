/*
 * Screen with one slider for the reading-aloud speed. The slider starts from the stored value, and
 * each move writes the new value to the reading settings straight away. The result code is set
 * once in onCreate rather than on leaving, so the caller always gets RESULT_OK, whether or not
 * anything changed.
 */
package com.qq.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig;

/**
 * The reading-aloud settings: the speed of the speech. Whatever is changed is stored at once; the
 * screen always returns RESULT_OK, so the reader refreshes its panel.
 */
public class SpeakerSettingActivity extends ReaderBaseActivity {
    private TextView speedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaker_setting_activity);
        speedText = (TextView) findViewById(R.id.speaker_setting_speed_text);
        SeekBar speedBar = (SeekBar) findViewById(R.id.speaker_setting_speed);
        // Max 100 matches the 0..100 range of getTtsSpeed, whose default of 50 puts the thumb in
        // the middle.
        speedBar.setMax(100);
        speedBar.setProgress(AppConfig.NightModeConfig.getTtsSpeed(this));
        // setProgress does not always reach the listener (it is attached later, and an unchanged
        // value fires nothing), so the label is filled here by hand.
        speedText.setText(String.valueOf(speedBar.getProgress()));
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedText.setText(String.valueOf(progress));
                // Writing on every change rather than on release means finishing mid-drag keeps
                // the last value; each step is its own apply().
                AppConfig.NightModeConfig.setTtsSpeed(SpeakerSettingActivity.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.speaker_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Set before the user acts, so back, the close button and a system back all report
        // RESULT_OK.
        setResult(RESULT_OK);
    }
}
