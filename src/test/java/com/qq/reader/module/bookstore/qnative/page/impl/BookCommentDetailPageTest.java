/*
 * Stores a comment of a given kind on the stub server, opens its detail URL from a plain activity,
 * and starts the screen that URL launches. It then checks that the screen shows exactly the
 * expected number of cards and destroys the screen. The test runs this for a world-news comment
 * and an event comment, checks the leading card types of each, and deletes both kinds of comment
 * afterwards.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubCommentBottomCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubWorldNewsCommentDetailCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookCommentDetailEventCard;
import com.qq.reader.module.bookstore.qnative.card.impl.PrizeEventCard;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A comment's detail page, opened by its URL, shows the cards of the comment's kind. */
@RunWith(RobolectricTestRunner.class)
public class BookCommentDetailPageTest {

    /** The page's cards once count of them are loaded and shown. */
    private static List<BaseCard> open(StubServer server, String kind, JSONObject event, int count) throws Exception {
        // nextId keeps each call's comment distinct from any stored before it.
        String id = "c" + server.data().nextId();
        // putOpt leaves the key out when event is null, so the world-news comment carries no event
        // field.
        server.data().insert("comments", new JSONObject().put("commentid", id).put("bid", 100001L).put("uid", "1002")
                .put("content", "好书").put("time", System.currentTimeMillis()).put("kind", kind).putOpt("event", event));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/comment/detail?bid=100001&commentid=" + id));
        ActivityController<NativeBookStoreTwoLevelActivity> screen = Robolectric.buildActivity(
                NativeBookStoreTwoLevelActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        List<BaseCard> cards = ShownCards.of(screen.get(), count);
        // ShownCards only waits for at least count cards; this equality also fails if extra cards
        // appear.
        assertEquals(count, cards.size());
        // closed: the screen no longer waits for world news
        screen.pause().stop().destroy();
        return cards;
    }

    @Test
    public void worldNewsAndEventCommentsShowTheirOwnCards() throws Exception {
        StubServer server = StubServer.start();
        // The finally block removes the stored comments even when an assert fails, so other tests
        // that read the comments table see none of them.
        try {
            // below them the replies' title
            List<BaseCard> cards = open(server, "worldNews", null, 3);
            assertTrue(cards.get(0) instanceof BookClubWorldNewsCommentDetailCard);
            assertTrue(cards.get(1) instanceof BookClubCommentBottomCard);

            // The event comment carries an aid, the same bid, a status, a reward and terms. It
            // should produce four cards: the event card, the prize card, the bottom card and one
            // unchecked card.
            cards = open(server, "event", new JSONObject().put("aid", 7).put("bid", 100001L).put("status", 1)
                    .put("reward", "书币100").put("terms", "写满百字"), 4);
            assertTrue(cards.get(0) instanceof BookCommentDetailEventCard);
            assertTrue(cards.get(1) instanceof PrizeEventCard);
            assertTrue(cards.get(2) instanceof BookClubCommentBottomCard);
        } finally {
            // the find page and the fans clubs count the comments on the book
            server.data().delete("comments", "kind", "worldNews");
            server.data().delete("comments", "kind", "event");
        }
    }
}
