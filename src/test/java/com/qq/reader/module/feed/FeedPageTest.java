/*
 * Fills the server's data with the books, book lists, topics, question and game that the home
 * feed's cards are built from. It also stores the user's picked interest in the app's settings.
 * The test then clicks the main screen's feed entry and opens the started activity with
 * ShownCards. It checks the ten card classes in order, that the interest was sent as a query
 * parameter, and the game card's name. Every inserted row is deleted in finally by the key it was
 * inserted with.
 */
package com.qq.reader.module.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.FeedEditorRecommend4GirlCard;
import com.qq.reader.module.bookstore.qnative.card.impl.FeedFirstTopicflowCard;
import com.qq.reader.module.feed.card.Feed4HorBooksGroupCard;
import com.qq.reader.module.feed.card.FeedBookListGroupCard;
import com.qq.reader.module.feed.card.FeedBookListSingleCard;
import com.qq.reader.module.feed.card.FeedFirstColumn3VerFreeListCard;
import com.qq.reader.module.feed.card.FeedFirstPage4HorBooksGroupCard;
import com.qq.reader.module.feed.card.FeedMultiTopicCard;
import com.qq.reader.module.feed.card.FeedQuestionWithTitleCard;
import com.qq.reader.module.game.card.GameGridListCard;
import com.qq.reader.module.game.card.GameItemProvider;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The main screen's "推荐" opens the home feed, whose cards the stand-in builds from its data set. */
@RunWith(RobolectricTestRunner.class)
public class FeedPageTest {

    @Test
    public void feedShowsItsCardsInTheServersOrder() throws Exception {
        StubServer server = StubServer.start();
        // Three free books; the book lists below point at the first one.
        long[] bids = {100701L, 100702L, 100703L};
        for (long bid : bids) {
            server.data().insert("books", new JSONObject().put("bid", bid).put("title", "免费书" + bid)
                    .put("author", "木舟").put("intro", "").put("score", "9.0").put("free", 1)
                    .put("chapters", new JSONArray()));
        }
        // Two book lists with ids 700 and 701, each holding book 100701.
        for (int i = 0; i < 2; i++) {
            server.data().insert("booklists", new JSONObject().put("id", 700 + i).put("uid", "1002")
                    .put("title", "书单" + i).put("bids", new JSONArray().put(100701L)));
        }
        for (int i = 0; i < 3; i++) {
            server.data().insert("topics", new JSONObject().put("id", "70" + i).put("name", "话题" + i)
                    .put("instruction", "").put("bgUrl", ""));
        }
        // The feedTest marker exists only so that cleanup can delete exactly this question.
        server.data().insert("findQuestions", new JSONObject().put("feedTest", 1)
                .put("question", new JSONObject().put("qid", "q70").put("content", "写完了吗？"))
                .put("answer", new JSONObject().put("aid", "a70").put("title", "快了")));
        server.data().insert("feedGames", new JSONObject().put("name", "三国小棋").put("desc", "")
                .put("icon", "").put("qurl", ""));
        // the interest the user picked, kept in the store's settings
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.BIZ_CONFIG, 0).edit().putInt("WEBUSER_GSELECT", 2).commit();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The click starts the feed activity, which ShownCards opens, asking for ten cards.
            main.findViewById(R.id.main_feed).performClick();
            List<BaseCard> cards = ShownCards.open(shadowOf(main).getNextStartedActivity(), 10);
            Class<?>[] order = {Feed4HorBooksGroupCard.class, FeedFirstPage4HorBooksGroupCard.class,
                    FeedFirstColumn3VerFreeListCard.class, FeedEditorRecommend4GirlCard.class,
                    FeedBookListSingleCard.class, FeedBookListGroupCard.class, FeedMultiTopicCard.class,
                    FeedFirstTopicflowCard.class, FeedQuestionWithTitleCard.class, GameGridListCard.class};
            // The size is checked first, so the loop below cannot index past the cards that were
            // shown.
            assertEquals(order.length, cards.size());
            for (int i = 0; i < order.length; i++) {
                assertEquals(order[i], cards.get(i).getClass());
            }
            // query.get returns null if the request had no interest parameter, which would end in
            // NullPointerException rather than an assertion failure.
            assertTrue(server.lastRequest("/feed/firstPage").query.get("interest").equals("2"));
            // Card 9 is the GameGridListCard from the expected order; its first item shows the
            // inserted game.
            GameItemProvider game = (GameItemProvider) cards.get(9).getRootView().findViewById(R.id.game_a);
            assertEquals("三国小棋", game.getNameView().getText().toString());
        } finally {
            for (long bid : bids) {
                server.data().delete("books", "bid", bid);
            }
            // Each book list is deleted by its own id, 700 and 701.
            server.data().delete("booklists", "id", 700);
            server.data().delete("booklists", "id", 701);
            for (int i = 0; i < 3; i++) {
                server.data().delete("topics", "id", "70" + i);
            }
            server.data().delete("findQuestions", "feedTest", 1);
            server.data().delete("feedGames", "name", "三国小棋");
        }
    }
}
