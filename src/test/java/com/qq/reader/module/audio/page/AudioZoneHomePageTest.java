/*
 * Adds discounted book 100900 to the stub server, opens the audio zone by its URL, and checks the
 * five home cards in order. After the entrance and horizontal cards comes a discount card. Its
 * "more" link leads through openedList to a page listing every discounted book. The fourth card is
 * a newest-books column whose first row opens the added book's detail, and a bottom jump card
 * closes the page. The finally block deletes the book so later tests on the shared stub data never
 * see it.
 */
package com.qq.reader.module.audio.page;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.audio.card.AudioZoneBookDiscountCard;
import com.qq.reader.module.audio.card.AudioZoneBookHorCard;
import com.qq.reader.module.audio.card.AudioZoneBottomJumpCard;
import com.qq.reader.module.audio.card.AudioZoneMoreBookListCard;
import com.qq.reader.module.audio.card.AudioZoneEntranceCard;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.SingleListenBookInfo;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The audio zone home, opened by its URL, loads its cards from the server's books. */
@RunWith(RobolectricTestRunner.class)
public class AudioZoneHomePageTest {
    /** The cards of the more-books page that intent opens, once loaded. */
    private static List<BaseCard> openedList(Intent intent, Class<?> pageClass) throws Exception {
        // Builds the screen the intent starts, waits until its fragment's page has data, checks
        // the page type and returns the cards.
        NativeBookStoreTwoLevelActivity screen =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
        // The fragment and its page attach after setup, so both null checks come before hasData in
        // each poll.
        waitFor("the more-books page", () -> {
            NativeCommonFragment f = (NativeCommonFragment) screen.getCurrentFragment();
            return f != null && f.mHoldPage != null && f.mHoldPage.hasData();
        });
        NativeCommonFragment fragment = (NativeCommonFragment) screen.getCurrentFragment();
        // The page class check makes sure the intent led to the expected page, not just to any
        // page.
        assertTrue(pageClass.isInstance(fragment.mHoldPage));
        return fragment.mHoldPage.getCardList();
    }

    @Test
    public void homeLoadsItsCardsFromTheServer() throws Exception {
        StubServer server = StubServer.start();
        server.data().insert("books", new JSONObject().put("bid", 100900L).put("title", "夜航有声")
                .put("author", "白桥").put("intro", "夜里的航船。").put("price", 30).put("discount", 5)
                .put("chapters", new JSONArray()));
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // excuteURL returns true when the URL was handled and a screen was started.
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/client/listenpage"));
            Intent intent = shadowOf(from).getNextStartedActivity();
            NativeBookStoreTwoLevelActivity screen =
                    Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
            List<BaseCard> cards = ShownCards.of(screen, 5);
            assertTrue(((NativeCommonFragment) screen.getCurrentFragment()).mHoldPage instanceof AudioZoneHomePage);
            // A recorded request shows the home asked the stub server for /audio/home.
            assertTrue(server.lastRequest("/audio/home") != null);
            assertEquals(5, cards.size());
            assertTrue(cards.get(0) instanceof AudioZoneEntranceCard);
            assertTrue(cards.get(1) instanceof AudioZoneBookHorCard);
            AudioZoneBookDiscountCard discount = (AudioZoneBookDiscountCard) cards.get(2);
            TextView title = (TextView) discount.getRootView().findViewById(R.id.book0_title);
            TextView price = (TextView) discount.getRootView().findViewById(R.id.book0_discount);
            // The card shows a discounted book of the server's (other tests may add their own) at its discounted price.
            JSONObject shown = null;
            // Matches the shown title against every server book, because the card may show any
            // discounted book; a later match overrides an earlier one.
            for (JSONObject book : server.data().table("books")) {
                if (book.optString("title").equals(title.getText().toString())) {
                    shown = book;
                }
            }
            assertTrue(title.getText().toString(), shown != null && shown.optInt("discount") > 0);
            // The discount is in tenths with integer division: price 30 and discount 5 give 30 * 5
            // / 10 = 15, shown as "15书币".
            assertEquals(shown.optInt("price") * shown.optInt("discount") / 10 + "书币", price.getText().toString());

            // the discount card's "more" opens the list of every discounted book
            discount.getRootView().findViewById(R.id.more_layout).performClick();
            List<BaseCard> more = openedList(shadowOf(screen).getNextStartedActivity(), AudioZoneMoreBookPage5.class);
            // The more page holds one card per discounted book in the server data.
            assertEquals(server.data().find("books", b -> b.optInt("discount") > 0).size(), more.size());
            assertTrue(more.get(0) instanceof AudioZoneMoreBookListCard);
            // the newest books' column: one audio row each, the newest (the book added here) first; a tap opens its detail
            ViewGroup column = (ViewGroup) cards.get(3).getRootView().findViewById(R.id.content_layout);
            // The first row is the newest book, here the one this test added.
            SingleListenBookInfo row = (SingleListenBookInfo) column.getChildAt(0);
            assertEquals("夜航有声", ((TextView) row.findViewById(R.id.concept_title)).getText().toString());
            assertEquals("白桥", ((TextView) row.findViewById(R.id.concept_anchor)).getText().toString());
            row.performClick();
            // The detail intent carries the book id under URL_BUILD_PERE_BOOK_ID; the default 0
            // would mean it is missing.
            assertEquals(100900L, shadowOf(screen).getNextStartedActivity().getLongExtra("URL_BUILD_PERE_BOOK_ID", 0));
            assertTrue(cards.get(4) instanceof AudioZoneBottomJumpCard);
        } finally {
            // Deleting in finally removes the book even when an assert above fails.
            server.data().delete("books", "bid", 100900L);
        }
    }
}
