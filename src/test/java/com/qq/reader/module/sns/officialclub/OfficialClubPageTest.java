/*
 * Opens an official club by its clubUid URL in the two-level bookstore activity and checks the
 * club's header and its posts. Two posts are seeded for the club and read back from the shown
 * cards, newest first. The finally block removes them by clubUid, so later tests do not count
 * them.
 */
package com.qq.reader.module.sns.officialclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The official club, opened by its URL, shows the club at its head and the club's posts below. */
@RunWith(RobolectricTestRunner.class)
public class OfficialClubPageTest {

    @Test
    public void clubShowsItsHeaderAndItsPosts() throws Exception {
        StubServer server = StubServer.start();
        for (int i = 0; i < 2; i++) {
            // The second post is stamped one millisecond later, so oc1 is the newer of the two and
            // has to be listed first.
            server.data().insert("comments", new JSONObject().put("commentid", "oc" + i).put("bid", 100001L)
                    .put("clubUid", 9001).put("uid", "1002").put("content", "圈里的第" + i + "帖")
                    .put("time", System.currentTimeMillis() + i));
        }
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/officialclub/main?clubUid=9001"));
            NativeBookStoreTwoLevelActivity screen = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            // Two cards are expected, and the size check below makes sure no other posts were
            // shown.
            List<BaseCard> cards = ShownCards.of(screen, 2);
            assertEquals(2, cards.size());
            assertTrue(cards.get(0) instanceof FansClubTopicCard);
            assertEquals("oc1", cards.get(0).getCardId());
            assertEquals("oc0", cards.get(1).getCardId());
            TextView name = (TextView) screen.findViewById(R.id.club_name);
            // The name and the author's profile name come from the server's club data, not from
            // the seeded posts.
            assertEquals("方糖官方书友圈", name.getText().toString());
            // The discussion count matches the two posts seeded for clubUid 9001.
            assertEquals("2条讨论", ((TextView) screen.findViewById(R.id.club_comments)).getText().toString());
            assertEquals("作者林川", ((TextView) screen.findViewById(R.id.profile_name)).getText().toString());
        } finally {
            server.data().delete("comments", "clubUid", 9001);
        }
    }
}
