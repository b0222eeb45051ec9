/*
 * Opens a book's detail URL from a plain activity, starts the config-detail screen from the intent
 * it launches, and reads the cards that screen shows. The first test seeds one list that holds the
 * book and is collected once, plus a list without the book. It checks that the server received the
 * bid, that the page is a BookDetailPage, and that its single card draws one list row with title
 * and counts and hides the second row and the "more" action. The second test seeds an off-shelf
 * book, expects the tip card, and removes the book afterwards.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigDetailActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookListIncludeThisBookCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookOffShelvesTipCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A book's detail page, opened by its URL, shows the book lists that hold the book. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailPageTest {
    @Test
    public void detailPageShowsTheBookListsThatHoldTheBook() throws Exception {
        StubServer server = StubServer.start();
        // a book of its own, so that the lists other tests make don't count here
        long listId = server.data().nextId();
        // This list holds two books, 100099 among them, so its row should count "2".
        server.data().insert("booklists", new JSONObject().put("id", listId).put("uid", "1002")
                .put("title", "星海之外").put("bids", new JSONArray().put(100002L).put(100099L)));
        // One collection of this list, by a different uid, gives the collected count of 1.
        server.data().insert("collections", new JSONObject().put("uid", "1001").put("kind", "bookList").put("id", listId));
        // This list lacks 100099, so it must not show on the page.
        server.data().insert("booklists", new JSONObject().put("id", server.data().nextId()).put("uid", "1003")
                .put("title", "别的书单").put("bids", new JSONArray().put(100002L)));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/book/detail?bid=100099"));
        Intent intent = shadowOf(from).getNextStartedActivity();
        NativeBookStoreConfigDetailActivity detail =
                Robolectric.buildActivity(NativeBookStoreConfigDetailActivity.class, intent).setup().get();

        List<BaseCard> cards = ShownCards.of(detail, 1);
        assertTrue(((NativeCommonFragment) detail.getCurrentFragment()).mHoldPage instanceof BookDetailPage);
        // This confirms the bid from the URL reached the server's detail request.
        assertEquals("100099", server.lastRequest("/book/detail").param("bid"));
        // ShownCards waits for at least one card; this requires exactly one.
        assertEquals(1, cards.size());
        BookListIncludeThisBookCard card = (BookListIncludeThisBookCard) cards.get(0);
        View root = card.getRootView();
        TextView first = (TextView) root.findViewById(R.id.single_book_info1).findViewById(R.id.book_list_info_title);
        assertEquals("星海之外", first.getText().toString());
        // its books and how many collected it
        assertEquals("2本 · 1", ((TextView) root.findViewById(R.id.single_book_info1)
                .findViewById(R.id.book_list_info_count)).getText().toString());
        // Only one list holds the book, so the second row slot stays hidden, and so does the
        // "more" action.
        assertEquals(View.GONE, root.findViewById(R.id.single_book_info2).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.localstore_moreaction).getVisibility());
    }

    @Test
    public void aBookTakenOffTheStoreShowsTheOffShelvesTip() throws Exception {
        StubServer server = StubServer.start();
        // The book is marked off the shelves and has no chapters.
        server.data().insert("books", new JSONObject().put("bid", 100098L).put("title", "旧书").put("offShelves", 1)
                .put("chapters", new JSONArray()));
        // The finally block deletes this book even if the assert fails, so later tests don't find
        // it.
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/book/detail?bid=100098"));
            NativeBookStoreConfigDetailActivity detail = Robolectric.buildActivity(
                    NativeBookStoreConfigDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
            // The off-shelves tip must be the first card shown.
            assertTrue(ShownCards.of(detail, 1).get(0) instanceof BookOffShelvesTipCard);
        } finally {
            server.data().delete("books", "bid", 100098L);
        }
    }
}
