/*
 * Drives the collection and message pages the way a link reaches them: URLCenter.excuteURL starts
 * an intent from a bare host activity, Robolectric builds NativeBookStoreTwoLevelActivity from
 * that intent, and waitFor polls until the page has loaded or shows its empty view. Rows put into
 * the StubServer's data decide what the pages receive, so each test seeds the server before it
 * opens a page.
 */
package com.qq.reader.module.booklist;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ixlefen.fangtang.R;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForMyCollection;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user's collected book lists, opened by their URL; signed out, they and the messages show empty. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    @Test
    public void collectedBookListsShow() throws Exception {
        StubServer server = StubServer.start();
        signIn("2161");
        // nextId gives the list an id that the final card-id check compares against.
        long id = server.data().nextId();
        // The list belongs to uid 1003, not to the signed-in 2161; only the collections row links
        // it to 2161, so the card can come only through the collection.
        server.data().insert("booklists", new JSONObject().put("id", id).put("uid", "1003").put("title", "收藏的书单")
                .put("bids", new JSONArray().put(100001L)));
        server.data().insert("collections", new JSONObject().put("uid", "2161").put("kind", "bookList").put("id", id));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // excuteURL returns true only when it handled the URL; the started intent is then read
        // from the host's shadow.
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/booklist/myCollection?actionTag=myCollection_bookList"));
        NativeBookStoreTwoLevelActivity screen = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // Passes only once the first card has a root view, that is, once it has been drawn and not
        // merely parsed.
        waitFor("the collections", () -> {
            NativeCommonFragment f = (NativeCommonFragment) screen.getCurrentFragment();
            return f != null && f.mHoldPage != null && !f.mHoldPage.getCardList().isEmpty()
                    && f.mHoldPage.getCardList().get(0).getRootView() != null;
        });
        NativeCommonFragment fragment = (NativeCommonFragment) screen.getCurrentFragment();
        assertTrue(fragment instanceof NativePageFragmentForMyCollection);
        // Exactly one card, from the single collections row; its card id is the list id as a
        // string, so id 7 would give "7".
        assertEquals(1, fragment.mHoldPage.getCardList().size());
        assertTrue(fragment.mHoldPage.getCardList().get(0) instanceof BookListSquareCommonCard);
        assertEquals(String.valueOf(id), fragment.mHoldPage.getCardList().get(0).getCardId());
    }

    @Test
    public void signedOutTheCollectionsAndTheMessagesAreEmptyNotFailed() throws Exception {
        // another user's collection and message are kept; nobody signed in here
        StubServer server = StubServer.start();
        server.data().insert("collections", new JSONObject().put("uid", "2163").put("kind", "bookList").put("id", 1));
        server.data().insert("messages", new JSONObject().put("uid", "2163").put("mid", 904)
                .put("ctime", System.currentTimeMillis()).put("type", "worldNews").put("data", new JSONObject()));
        // Both URLs go through the same steps; a fresh host for each URL keeps
        // getNextStartedActivity returning the intent for that URL.
        for (String url : new String[]{"uniteqqreader://nativepage/booklist/myCollection?actionTag=myCollection_bookList",
                "uniteqqreader://nativepage/client/messagelist"}) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, url));
            NativeBookStoreTwoLevelActivity screen = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            View empty = screen.findViewById(R.id.empty_view);
            // The empty view is looked up once, and the lambda keeps polling its visibility.
            waitFor(url + "'s empty view", () -> empty.getVisibility() == View.VISIBLE);
            // The failure layout staying GONE is what tells an empty answer apart from a failed
            // load.
            assertEquals(View.GONE, screen.findViewById(R.id.loading_failed_layout).getVisibility());
        }
    }
}
