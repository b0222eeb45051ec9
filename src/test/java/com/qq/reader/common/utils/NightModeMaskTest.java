package com.qq.reader.common.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reader's night-mode switch lays the mask over the screen, and switching back lifts it. */
@RunWith(RobolectricTestRunner.class)
public class NightModeMaskTest {

    @After
    public void tearDown() {
        AppConfig.NightModeConfig.nightMode = false;
    }

    private static void toggleNightMode(Activity activity) {
        // As the reader's menu does it: flip the flag and keep it.
        AppConfig.NightModeConfig.nightMode = !AppConfig.NightModeConfig.nightMode;
        AppConfig.NightModeConfig.saveNightMode(activity, AppConfig.NightModeConfig.nightMode);
    }

    @Test
    public void switchReachesMask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NightModeMask mask = new NightModeMask(activity, true);
        View decor = activity.getWindow().getDecorView();

        toggleNightMode(activity);
        mask.updateMask(false);
        assertNotNull(decor.findViewById(R.id.nightmodemask));

        toggleNightMode(activity);
        mask.updateMask(false);
        assertNull(decor.findViewById(R.id.nightmodemask));
    }
}
