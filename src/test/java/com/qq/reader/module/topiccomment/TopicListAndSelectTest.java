/*
 * Opens the topic list and the topic picker through URLCenter and checks the cards ShownCards
 * reports against topics seeded into StubServer. Each test seeds four topics and removes them in a
 * finally block, so later tests do not see them even when an assertion fails. Expected counts come
 * from the whole topics table, so topics the server already holds are counted as well as the
 * seeded ones.
 */
package com.qq.reader.module.topiccomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.topiccomment.card.TopicCommentHotCard;
import com.qq.reader.module.topiccomment.card.TopicCommentIntroCard;
import com.qq.reader.module.topiccomment.card.TopicCommentIntroHeadCard;
import com.qq.reader.module.topiccomment.card.TopicCommentPreviousCard;
import com.qq.reader.module.topiccomment.card.TopicCommentSelectCard;
import com.qq.reader.module.topiccomment.card.TopicCommentTitleCard;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The topic list and the topic picker, opened by their URLs, show the stand-in's topics. */
@RunWith(RobolectricTestRunner.class)
public class TopicListAndSelectTest {

    /**
     * Inserts ids 801 to 804 named 列表话题1 to 列表话题4, with fans equal to i, so 列表话题4 has the most
     * fans.
     */
    private static void addTopics(StubServer server) throws Exception {
        for (int i = 1; i <= 4; i++) {
            server.data().insert("topics", new JSONObject().put("id", "80" + i).put("name", "列表话题" + i)
                    .put("instruction", "").put("bgUrl", "").put("fans", i));
        }
    }

    /**
     * Deletes by the same ids that addTopics used.
     */
    private static void removeTopics(StubServer server) {
        for (int i = 1; i <= 4; i++) {
            server.data().delete("topics", "id", "80" + i);
        }
    }

    @Test
    public void listShowsTheCurrentAndEarlierTopicsAndAllTopicsOpensTheWholeList() throws Exception {
        StubServer server = StubServer.start();
        addTopics(server);
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // excuteURL returns true when it handled the URL.
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/topic/list?bid=100001"));
            NativeBookStoreTwoLevelActivity list = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            List<BaseCard> cards = ShownCards.of(list, 2);
            assertEquals(TopicCommentHotCard.class, cards.get(0).getClass());
            assertEquals(TopicCommentPreviousCard.class, cards.get(1).getClass());
            // The hot card shows 列表话题4, the seeded topic with the most fans.
            assertEquals("列表话题4", ((TextView) cards.get(0).getRootView().findViewById(R.id.topic_name))
                    .getText().toString());

            // The previous card's more action opens the whole list: one intro head card followed
            // by one intro card per stored topic.
            cards.get(1).getRootView().findViewById(R.id.localstore_moreaction).performClick();
            int count = server.data().table("topics").size();
            List<BaseCard> all = ShownCards.open(shadowOf(list).getNextStartedActivity(), 1 + count);
            assertEquals(1 + count, all.size());
            assertEquals(TopicCommentIntroHeadCard.class, all.get(0).getClass());
            for (int i = 1; i <= count; i++) {
                assertEquals(TopicCommentIntroCard.class, all.get(i).getClass());
            }
            assertEquals("#列表话题4#", ((TextView) all.get(1).getRootView().findViewById(R.id.topic_title))
                    .getText().toString());
        } finally {
            removeTopics(server);
        }
    }

    @Test
    public void pickerReturnsThePickedTopicAndOffersItFirstNextTime() throws Exception {
        StubServer server = StubServer.start();
        addTopics(server);
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/topic/select"));
            NativeBookStoreTwoLevelActivity picker = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            // Counted after seeding, so the four new topics are included.
            int count = server.data().table("topics").size();
            List<BaseCard> cards = ShownCards.of(picker, 1 + count);
            assertEquals(TopicCommentTitleCard.class, cards.get(0).getClass());
            assertEquals(TopicCommentSelectCard.class, cards.get(1).getClass());
            // Taps the second topic card (index 2, after the title card); the picker finishes and
            // returns 列表话题3 in aggtopicName.
            cards.get(2).getRootView().performClick();
            assertTrue(picker.isFinishing());
            Intent result = shadowOf(picker).getResultIntent();
            assertEquals("列表话题3", result.getStringExtra("aggtopicName"));

            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/topic/select"));
            // Opened again from the same origin, the picker adds a 最近使用 title and the picked
            // topic, then a second title card ahead of the full list, so it holds 3 + count cards.
            List<BaseCard> again = ShownCards.open(shadowOf(from).getNextStartedActivity(), 3 + count);
            assertEquals(TopicCommentTitleCard.class, again.get(0).getClass());
            assertEquals("最近使用", ((TextView) again.get(0).getRootView()).getText().toString());
            assertTrue(((TextView) again.get(1).getRootView().findViewById(R.id.topic_name)).getText().toString()
                    .contains("列表话题3"));
            assertEquals(TopicCommentTitleCard.class, again.get(2).getClass());
        } finally {
            removeTopics(server);
        }
    }
}
