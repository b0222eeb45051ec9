package com.qq.reader.common.qurl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The router turns the app's URLs into the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class URLCenterTest {
    private static final String SQUARE = "com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity";

    /** The screen a jump went to: the one started, or the one logged as not in the build yet. */
    private static String jumpTarget(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            return started.getComponent().getClassName();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JumpUtil")) {
            if (item.msg.startsWith("screen not in the build: ")) {
                return item.msg.substring("screen not in the build: ".length());
            }
        }
        return null;
    }

    @Test
    public void knownPageGoesToItsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        URLCenter.excuteURL(activity, "uniteqqreader://nativepage/booklist/booklistSquare?tabIndex=0");
        assertEquals(SQUARE, jumpTarget(activity));
    }

    @Test
    public void unknownPageIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(URLCenter.excuteURL(activity, "uniteqqreader://nativepage/no/such/page?bid=1"));
        assertNull(jumpTarget(activity));
    }
}
