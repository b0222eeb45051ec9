package com.qq.reader.module.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.comic.card.ComicColumnListCard;
import com.qq.reader.module.comic.card.ComicCountDownCard;
import com.qq.reader.module.comic.card.ComicDetailOriginalBookCard;
import com.qq.reader.module.comic.card.ComicStoreFourItemCard;
import com.qq.reader.module.comic.card.ComicStoreTitleCard;
import com.qq.reader.module.comic.card.ComicTopicLongImageCard;
import com.qq.reader.module.comic.card.ComicWeeklyRankItemCard;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The comic store and a comic's detail page, opened by their URLs, show the stand-in's comics. */
@RunWith(RobolectricTestRunner.class)
public class ComicPagesTest {

    @Test
    public void storeShowsItsColumnsInOrder() throws Exception {
        StubServer server = StubServer.start();
        // The loop gives ids 200801 to 200804 with orderCount 5001 to 5004, so 店漫4 orders most
        // among the inserted comics.
        for (int i = 1; i <= 4; i++) {
            JSONObject comic = new JSONObject().put("id", String.valueOf(200800 + i)).put("title", "店漫" + i)
                    .put("author", "画师").put("intro", "").put("orderCount", 5000 + i);
            if (i == 1) {
                // Only the first comic gets a free period ending an hour from now and a price,
                // which makes it the comic on the countdown card checked below.
                comic.put("freeEnd", System.currentTimeMillis() + 3600_000L).put("price", 20);
            }
            server.data().insert("comics", comic);
        }
        server.data().insert("comicTopics", new JSONObject().put("id", "t81").put("title", "夏日漫画节")
                .put("descr", "").put("imageUrl", "").put("actionUrl", ""));
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/comic/store"));
            // The size counts comics already in the data set as well as the four inserted ones.
            int comics = server.data().table("comics").size();
            // The rank shows at most ten comics. With 7 comics, ranked is 7 and 12 cards are
            // expected; with 15, ranked is 10 and 15 cards are expected.
            int ranked = Math.min(comics, 10);
            // Five cards are fixed (title, four-item, countdown, column list, topic), and ranked
            // rank rows sit between the countdown and the column list.
            List<BaseCard> cards = ShownCards.open(shadowOf(from).getNextStartedActivity(), 5 + ranked);
            assertEquals(ComicStoreTitleCard.class, cards.get(0).getClass());
            assertEquals(ComicStoreFourItemCard.class, cards.get(1).getClass());
            assertEquals(ComicCountDownCard.class, cards.get(2).getClass());
            for (int i = 3; i < 3 + ranked; i++) {
                assertEquals(ComicWeeklyRankItemCard.class, cards.get(i).getClass());
            }
            assertEquals(ComicColumnListCard.class, cards.get(3 + ranked).getClass());
            assertEquals(ComicTopicLongImageCard.class, cards.get(cards.size() - 1).getClass());
            TextView first = (TextView) cards.get(3).getRootView().findViewById(R.id.concept_title);
            // The first rank row is numbered "01." and expects 店漫4, the comic with the highest
            // orderCount.
            assertEquals("01.店漫4", first.getText().toString());
            TextView free = (TextView) cards.get(2).getRootView().findViewById(R.id.concept_title);
            assertEquals("店漫1", free.getText().toString());
        } finally {
            // Deleted by the same ids used to insert them.
            for (int i = 1; i <= 4; i++) {
                server.data().delete("comics", "id", String.valueOf(200800 + i));
            }
            server.data().delete("comicTopics", "id", "t81");
        }
    }

    @Test
    public void detailShowsTheNovelTheComicIsDrawnFrom() throws Exception {
        StubServer server = StubServer.start();
        // originalBid 100001 must be a book in the server's data; its title is what the detail
        // page shows.
        server.data().insert("comics", new JSONObject().put("id", "200901").put("title", "山河旧梦漫画版")
                .put("originalBid", 100001L));
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/comic/detail?cid=200901"));
            List<BaseCard> cards = ShownCards.open(shadowOf(from).getNextStartedActivity(), 1);
            assertEquals(ComicDetailOriginalBookCard.class, cards.get(0).getClass());
            TextView name = (TextView) cards.get(0).getRootView().findViewById(R.id.concept_title);
            assertEquals("山河旧梦", name.getText().toString());
        } finally {
            server.data().delete("comics", "id", "200901");
        }
    }
}
