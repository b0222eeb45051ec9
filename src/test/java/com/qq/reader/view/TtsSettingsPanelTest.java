package com.qq.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixlefen.fangtang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The reading-aloud panel: when it shows itself, and what its buttons tell the reader. */
@RunWith(RobolectricTestRunner.class)
public class TtsSettingsPanelTest {

    @Test
    public void staysHiddenWhileNothingIsReadAndExitStopsTheSpeaker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TtsSettingsPanel panel = new TtsSettingsPanel(activity);
        final StringBuilder heard = new StringBuilder();
        panel.setListener(new TtsSettingsPanel.ViewCallback() {
            public void onSpeakerStopped() { heard.append("stopped;"); }
            public void onSpeakerReady(int command) { heard.append("ready;"); }
            public void onSpeakerPaused() { heard.append("read;"); }
            public void onShowNextPage() { heard.append("auto;"); }
            public void openSpeakerSettings() { heard.append("settings;"); }
        });

        panel.setAutoShow(true);
        panel.show(true);
        assertFalse("nothing is read aloud", panel.isShowing());

        panel.showPanel();
        panel.findViewById(R.id.tts_panel_exit).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(panel.isShowing());
        assertEquals("stopped;", heard.toString());
    }
}
