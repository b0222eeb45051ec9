/*
 * Opens an RN page the way the app does: RnPluginCheckerActivity gets the route params, starts
 * RnPageActivity, and the test builds that page from the started intent. It then makes static
 * RNNativeUtils calls keyed by the page's name. An execute call starts a native author-books
 * screen. The back-key flag changes what onBackPressed does, and navigationBack closes the page.
 * The calls only reach the page after it is created, so the page must be opened first.
 */
package com.qq.reader.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qq.reader.common.rn.RnPageActivity;
import com.qq.reader.common.rn.RnPluginCheckerActivity;
import com.qq.reader.common.rn.RnRouteParams;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An RN page's native calls, made through RNNativeUtils the way the RN module makes them, reach
 * the page's handler: its action runs, and the page keeps or gives up the back key as the page says.
 */
@RunWith(RobolectricTestRunner.class)
public class RNNativeUtilsTest {

    /**
     * Idling the main looper lets the checker start the page; without it there may be no started
     * intent to read.
     */
    private static Activity openAuthorSay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RnPluginCheckerActivity.class);
        intent.putExtra("route_params", new RnRouteParams("QRAuthorSay", null));
        Activity checker = Robolectric.buildActivity(RnPluginCheckerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(checker).getNextStartedActivity();
        return Robolectric.buildActivity(RnPageActivity.class, page).setup().get();
    }

    @Test
    public void nativeCallsReachTheHandler() {
        Activity page = openAuthorSay();

        // The first two arguments are passed as given; the third is the JSON body, here carrying
        // the author's name.
        RNNativeUtils.execute("QRAuthorSay", "1002", "{\"authorName\":\"南山\"}");
        Intent books = shadowOf(page).getNextStartedActivity();
        // The action opens the two-level store screen with the action "authorbooks".
        assertEquals(NativeBookStoreTwoLevelActivity.class.getName(), books.getComponent().getClassName());
        assertEquals("authorbooks", books.getStringExtra("KEY_ACTION"));

        // With the flag set to false, a back press stays inside the page instead of finishing the
        // activity.
        RNNativeUtils.isBackToInitPage("QRAuthorSay", false);
        page.onBackPressed();
        assertFalse(page.isFinishing());
        // navigationBack finishes the page even though back presses are still held.
        RNNativeUtils.navigationBack("QRAuthorSay");
        assertTrue(page.isFinishing());
    }
}
