/*
 * Builds the font list screen under Robolectric, fills its list, clicks the row at position 2, and
 * checks three things: the stored font type, the result code, and that the screen closes.
 */
package com.qq.reader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reader's font choice: the picked font is stored and the reader hears RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class PlugInFontsActivityTest {

    @Test
    public void pickingAFontStoresItAndReturnsOk() {
        PlugInFontsActivity activity = Robolectric.buildActivity(PlugInFontsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.plugin_fonts_list);
        // populateItems makes the shadow build the row views from the adapter, so the click below
        // has a row to hit.
        shadowOf(list).populateItems();
        assertTrue(shadowOf(list).performItemClick(2));
        // The expected font type equals the clicked position, so position 2 must be stored as type
        // 2.
        assertEquals(2, AppConfig.NightModeConfig.getFontType(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
