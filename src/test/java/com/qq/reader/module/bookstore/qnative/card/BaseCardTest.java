/*
 * Runs two Robolectric tests against a stub server. The first starts a second-level column
 * straight from an intent and counts the whole-card exposure rows the server's stats table gains.
 * The second signs in, opens the praise column by URL, clicks praise on the first row, then opens
 * the column again to check the new count is drawn afresh. columnExposures reads only the stats
 * rows added after a count taken at the start, so rows left by earlier tests on the same server
 * are ignored.
 */
package com.qq.reader.module.bookstore.qnative.card;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.secondpage.SecondPageColumnCreator;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A card shown by a loaded page reports its exposure to the server's stat path, once; a card with
 * data of its own (the praise column's counts) fetches it once the page's data is in.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseCardTest {

    @Test
    public void shownCardReportsItsExposureOnce() throws Exception {
        StubServer server = StubServer.start();
        // Existing stats rows are counted up front, and columnExposures skips that many. With 5
        // earlier rows, only rows from index 5 onward are checked.
        final int before = server.data().find("stats", s -> true).size();
        Intent intent = new Intent().putExtra(BookClubJump.KEY_JUMP_PAGENAME, "pn_second_column")
                .putExtra("columnData", SecondPageColumnCreator.createColumnData("discountbooks"));
        NativeBookStoreTwoLevelActivity activity =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
        // The test waits for the first exposure. The asserts then require a single card and
        // exactly one exposure, so a second report of the same card fails.
        waitFor("the exposure", () -> !columnExposures(server, before).isEmpty());
        NativeCommonFragment fragment = (NativeCommonFragment) activity.getCurrentFragment();
        assertEquals(1, fragment.mHoldPage.getCardList().size());
        assertEquals(1, columnExposures(server, before).size());
    }

    @Test
    public void aCardFetchesItsOwnDataAfterThePagesSoAPraiseShowsOnReopening() throws Exception {
        StubServer server = StubServer.start();
        signIn("2156");
        // The signed-in uid is given a matching user row on the server.
        server.data().insert("users", new JSONObject().put("uid", "2156"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String praiseColumn = "uniteqqreader://nativepage/secondpage/column?key=goodzone";
        // excuteURL must report that it handled the URL; the intent it started is read back from
        // the starting activity's shadow.
        assertTrue(URLCenter.excuteURL(from, praiseColumn));
        View rows = ShownCards.open(shadowOf(from).getNextStartedActivity(), 1).get(0).getRootView();
        TextView first = (TextView) rows.findViewById(R.id.book_parise_txt);
        // Before any click, the praise text shows the label rather than a number.
        assertEquals("集赞", first.getText().toString());
        rows.findViewById(R.id.book_parise).performClick();
        // The praise result arrives asynchronously, so the test polls until the count reads "1"
        // before checking the toast.
        waitFor(() -> "1".equals(first.getText().toString()));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

        // Opening the URL again queues a second intent, which getNextStartedActivity returns in
        // turn.
        assertTrue(URLCenter.excuteURL(from, praiseColumn));
        View reopened = ShownCards.open(shadowOf(from).getNextStartedActivity(), 1).get(0).getRootView();
        // each showing of the card draws its rows anew
        waitFor(() -> "1".equals(((TextView) reopened.findViewById(R.id.book_parise_txt)).getText().toString()));
    }

    /** The exposures of a whole card (no item key) that reached the server after the first rows. */
    private static List<JSONObject> columnExposures(StubServer server, int skip) {
        List<JSONObject> rows = server.data().find("stats", s -> true);
        List<JSONObject> out = new ArrayList<>();
        // skip must not exceed the current row count, or subList throws.
        for (JSONObject row : rows.subList(skip, rows.size())) {
            // Only "shown" events count, and only those whose params lack "dt".
            if ("shown".equals(row.optString("event")) && !row.optJSONObject("params").has("dt")) {
                out.add(row);
            }
        }
        return out;
    }
}
