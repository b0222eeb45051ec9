/*
 * Drives the RN loading page through the app's own URL routing. open fires the rnpage URL from a
 * plain activity and takes the intent that was started. It then runs RnPluginCheckerActivity with
 * that intent and drains the main looper so its posted work finishes. Each test then checks one
 * outcome: a forward to RnPageActivity that shows the named page, or the failed layout with no
 * forward.
 */
package com.qq.reader.common.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderScreen;
import com.qq.reader.common.qurl.URLCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The loading page before an RN page: a page whose bundle ships opens in its host, one without
 * a bundle shows the failed view.
 */
@RunWith(RobolectricTestRunner.class)
public class RnPluginCheckerActivityTest {

    /** Opens the page's URL the way the app's links do and runs the loading page it starts. */
    private static RnPluginCheckerActivity open(String name) {
        // A throwaway activity gives URLCenter a context to start from; its shadow records the
        // started intent instead of launching anything.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        URLCenter.excuteURL(from, "uniteqqreader://nativepage/client/rnpage?name=" + name);
        Intent intent = shadowOf(from).getNextStartedActivity();
        RnPluginCheckerActivity activity = Robolectric.buildActivity(RnPluginCheckerActivity.class, intent).setup().get();
        // Idling the main looper runs the loading page's posted work before the caller asserts;
        // otherwise neither the next activity nor the view change would be visible yet.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void bundlePresentOpensPage() {
        RnPluginCheckerActivity activity = open("QRMedalHallRN");

        // getNextStartedActivity pops the recorded intent, so each started intent can be read only
        // once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RnPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        RnPageActivity page = Robolectric.buildActivity(RnPageActivity.class, next).setup().get();
        // Finding the page name inside the decor view shows that the page's content was built, not
        // just the activity.
        assertNotNull(ReaderScreen.find(page.getWindow().getDecorView(), "QRMedalHallRN"));
    }

    @Test
    public void missingBundleShowsFailedView() {
        RnPluginCheckerActivity activity = open("NoSuchPage");

        // null means the loading page started no activity for the missing bundle.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_failed_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        // isShown also requires every parent to be visible, so this checks that the failure text
        // is actually on screen.
        assertTrue(ReaderScreen.find(activity.findViewById(R.id.loading_failed_layout), "加载失败").isShown());
    }
}
