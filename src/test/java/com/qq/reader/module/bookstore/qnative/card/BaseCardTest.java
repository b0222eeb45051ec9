package com.qq.reader.module.bookstore.qnative.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.secondpage.SecondPageColumnCreator;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A card shown by a loaded page reports its exposure to the server's stat path, once. */
@RunWith(RobolectricTestRunner.class)
public class BaseCardTest {

    @Test
    public void shownCardReportsItsExposureOnce() throws Exception {
        StubServer server = StubServer.start();
        final int before = server.data().find("stats", s -> true).size();
        Intent intent = new Intent().putExtra(BookClubJump.KEY_JUMP_PAGENAME, "pn_second_column")
                .putExtra("columnData", SecondPageColumnCreator.createColumnData("discountbooks"));
        NativeBookStoreTwoLevelActivity activity =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 20000;
        List<JSONObject> shown = null;
        while (shown == null || shown.isEmpty()) {
            assertTrue("no exposure reached the server", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            shown = columnExposures(server, before);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        NativeCommonFragment fragment = (NativeCommonFragment) activity.getCurrentFragment();
        assertEquals(1, fragment.mHoldPage.getCardList().size());
        assertEquals(1, columnExposures(server, before).size());
    }

    /** The exposures of a whole card (no item key) that reached the server after the first rows. */
    private static List<JSONObject> columnExposures(StubServer server, int skip) {
        List<JSONObject> rows = server.data().find("stats", s -> true);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows.subList(skip, rows.size())) {
            if ("shown".equals(row.optString("event")) && !row.optJSONObject("params").has("dt")) {
                out.add(row);
            }
        }
        return out;
    }
}
