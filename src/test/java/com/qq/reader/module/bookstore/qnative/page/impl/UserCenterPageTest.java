/*
 * Seeds a user with a fresh id on the stub server, opens a user-centre or author-page URL from a
 * plain activity, and starts the two-level screen from the intent it launches. The first test
 * polls the fragment's page until it has data and its second card has a root view. It then checks
 * that the server got the userId and that the page holds exactly a medal card and a book-list card
 * showing the seeded title. The second test reads the author's lists card, clicks its "more"
 * action, and reads the row titles of the screen that click starts.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import static com.qq.reader.WaitFor.waitFor;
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
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.card.impl.UserCenterMedalCard;
import com.qq.reader.module.bookstore.qnative.card.impl.UserCenterMyBookListCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A user's centre, opened by the URL the end page builds, shows the user's medals and book lists. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterPageTest {

    @Test
    public void userCentreShowsTheMedalAndBookListCards() throws Exception {
        StubServer server = StubServer.start();
        // A fresh id keeps this user apart from users made by other tests.
        String uid = "u" + server.data().nextId();
        server.data().insert("users", new JSONObject().put("uid", uid).put("nick", "南窗").put("icon", ""));
        server.data().insert("medals", new JSONObject().put("uid", uid).put("icon", "").put("name", "书虫"));
        // One book list for this user gives the lists card a row to show.
        server.data().insert("booklists", new JSONObject().put("id", server.data().nextId()).put("uid", uid)
                .put("title", "南窗夜读").put("bids", new JSONArray().put(100001L)));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/client/usercenterpage?userId=" + uid));
        Intent intent = shadowOf(from).getNextStartedActivity();
        NativeBookStoreTwoLevelActivity screen =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
        // Each check short-circuits, so a missing fragment, page or card while loading gives false
        // instead of throwing. A non-null root view on the second card shows it has been drawn.
        waitFor("the user centre", () -> {
            NativeCommonFragment f = (NativeCommonFragment) screen.getCurrentFragment();
            return f != null && f.mHoldPage != null && f.mHoldPage.hasData()
                    && f.mHoldPage.getCardList().size() >= 2 && f.mHoldPage.getCardList().get(1).getRootView() != null;
        });
        NativeCommonFragment fragment = (NativeCommonFragment) screen.getCurrentFragment();
        // This confirms the id from the URL was sent to the server as userId.
        assertEquals(uid, server.lastRequest("/usercenter/page").param("userId"));
        List<BaseCard> cards = fragment.mHoldPage.getCardList();
        // Exactly two cards are required, so any extra card on the page fails the test.
        assertEquals(2, cards.size());
        assertTrue(cards.get(0) instanceof UserCenterMedalCard);
        UserCenterMyBookListCard lists = (UserCenterMyBookListCard) cards.get(1);
        TextView name = (TextView) lists.getRootView().findViewById(R.id.single_book_list_info)
                .findViewById(R.id.book_list_info_title);
        assertEquals("南窗夜读", name.getText().toString());
    }

    /** An author's page (the URL the end page builds) is the author's centre, and its "more" lists the author's book lists. */
    @Test
    public void authorsPageShowsTheAuthorsBookListsAndItsMoreListsThemAll() throws Exception {
        StubServer server = StubServer.start();
        // Here the id is a plain number, unlike the "u" prefix in the first test.
        String author = String.valueOf(server.data().nextId());
        server.data().insert("users", new JSONObject().put("uid", author).put("nick", "白桥").put("icon", ""));
        // Two lists are stored in this order, and the final assert expects that same order.
        for (String title : new String[]{"白桥书单一", "白桥书单二"}) {
            server.data().insert("booklists", new JSONObject().put("id", server.data().nextId()).put("uid", author)
                    .put("title", title).put("bids", new JSONArray().put(100001L)));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/authors/mainpage?authorId=" + author));
        NativeBookStoreTwoLevelActivity screen = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // ShownCards waits for at least two cards; the second is the author's lists card.
        BaseCard lists = ShownCards.of(screen, 2).get(1);
        assertEquals("作家书单", ((CardTitle) lists.getRootView().findViewById(R.id.card_title)).getCardTitle());
        // The click starts another screen, whose intent is read from this screen's shadow.
        lists.getRootView().findViewById(R.id.localstore_moreaction).performClick();
        List<String> titles = new java.util.ArrayList<>();
        // The new screen must show at least two cards, and each card's row title is collected in
        // list order.
        for (BaseCard card : ShownCards.open(shadowOf(screen).getNextStartedActivity(), 2)) {
            titles.add(((TextView) card.getRootView().findViewById(R.id.book_list_title)).getText().toString());
        }
        // Both seeded titles must appear, in the order they were stored.
        assertEquals(java.util.Arrays.asList("白桥书单一", "白桥书单二"), titles);
    }
}
