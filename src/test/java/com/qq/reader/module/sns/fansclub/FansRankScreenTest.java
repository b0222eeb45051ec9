/*
 * Checks that the fans rank screen, reached through JumpUtil.goFansRank, lists each fan's value
 * for the book in descending order. Two values are seeded, the jump is made from a host activity,
 * and the rank screen is built from the captured intent. The test then reads the fans values off
 * the rank cards in list order.
 */
package com.qq.reader.module.sns.fansclub;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.sns.fansclub.activity.FansRankActivity;
import com.qq.reader.module.sns.fansclub.cards.FansRankItemCard;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The fans rank screen, opened the way the fans-task card opens it, lists the book's fans by fans value. */
@RunWith(RobolectricTestRunner.class)
public class FansRankScreenTest {

    @Test
    public void rankScreenShowsFansInOrder() throws Exception {
        StubServer server = StubServer.start();
        server.data().insert("fansValues", new JSONObject().put("uid", "2001").put("bid", 100001L).put("value", 900));
        server.data().insert("fansValues", new JSONObject().put("uid", "2002").put("bid", 100001L).put("value", 30));
        // The jump and the rank screen run with user 1001 signed in.
        signIn("1001");
        Activity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        // goFansRank has to report success. Its argument "2" is passed as it stands.
        assertTrue(JumpUtil.goFansRank(from, "2", 100001L, 0, null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FansRankActivity.class.getName(), intent.getComponent().getClassName());

        FansRankActivity screen = Robolectric.buildActivity(FansRankActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.list_layout);
        // The wait needs three rows past the header, one more than the two values inserted here.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() >= 3);
        ListAdapter adapter = list.getAdapter();
        List<Long> values = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only rank item cards are collected, so any other row type in the adapter is skipped
            // and the list keeps the screen's own order.
            if (item instanceof FansRankItemCard) {
                values.add(((FansRankItemCard) item).getItem().getFansValue());
            }
        }
        // The value 120 is not inserted by this test. The expected order therefore depends on the
        // server already holding a third fan of book 100001 with that value, which must sit
        // between 900 and 30.
        assertEquals(Arrays.asList(900L, 120L, 30L), values);
        // The bottom bar only has to contain the digit 2 somewhere in its text.
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.fans_rank_bottom)).getText().toString().contains("2"));
    }
}
