/*
 * Reaches the book-list square from the main screen's button or from a qurl. It checks that the
 * tabs load cards from the stub server, that a tabIndex parameter picks the opening tab, that a
 * recreated square rebuilds its pager, tab bar and list, and that a signed-in user's my-lists page
 * leads to the list editor. Robolectric records started activities without launching them. Each
 * test therefore takes the intent the current screen fired and builds the next activity from it by
 * hand. Loading is asynchronous, so every check on cards follows a waitFor.
 */
package com.qq.reader.module.booklist.square;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.booklist.editbooklist.view.BookListEditActivity;
import com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The square, opened from the main screen, shows the server's book lists in its tabs. */
@RunWith(RobolectricTestRunner.class)
public class BookListSquareTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the whole class, before any test runs.
        StubServer.start();
    }

    @Test
    public void squareShowsTheServersLists() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_book_list_square).performClick();
        // The intent is checked to name the square class before a square is built from it, so a
        // wrong target fails here rather than later.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeBookListSquareActivity.class.getName(), open.getComponent().getClassName());
        NativeBookListSquareActivity square = Robolectric.buildActivity(NativeBookListSquareActivity.class, open)
                .setup().get();
        // The fragment, its page and at least one card must all exist; the first two are null
        // while loading.
        waitFor("the first tab's lists", () -> square.getCurrentFragment() != null
                && ((NativeCommonFragment) square.getCurrentFragment()).mHoldPage != null
                && !((NativeCommonFragment) square.getCurrentFragment()).mHoldPage.getCardList().isEmpty());
        ListView list = square.getCurrentFragment().getView().findViewById(R.id.list_layout);
        List<String> titles = new ArrayList<>();
        // Every adapter row is read, and a row without a title view adds null so that positions
        // still line up with rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.book_list_info_title);
            titles.add(title == null ? null : title.getText().toString());
        }
        // The list of titles is passed as the message, so a failure shows everything that was
        // there.
        assertTrue(titles.toString(), titles.contains("江南书单"));
        // the page's load hook reports the load
        boolean reported = false;
        // ShadowLog keeps android.util.Log calls by tag, and the |= keeps reported true once any
        // RDM entry matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RDM")) {
            reported |= item.msg.startsWith("event_book_list_square success=true");
        }
        assertTrue(reported);
    }

    @Test
    public void squareOpensOnItsThirdTab() throws Exception {
        // A plain Activity is enough as the host, because only the URL decides what is started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // tabIndex is zero-based, so 2 is the third tab, which is what pager item 2 checks.
        URLCenter.excuteURL(host, "uniteqqreader://nativepage/booklist/booklistSquare?tabIndex=2");
        Intent open = shadowOf(host).getNextStartedActivity();
        NativeBookListSquareActivity square = Robolectric.buildActivity(NativeBookListSquareActivity.class, open)
                .setup().get();
        waitFor("the third tab's lists", () -> square.getCurrentFragment() != null
                && ((NativeCommonFragment) square.getCurrentFragment()).mHoldPage != null
                && !((NativeCommonFragment) square.getCurrentFragment()).mHoldPage.getCardList().isEmpty());
        assertEquals(2, ((ViewPager) square.findViewById(R.id.two_level_pager)).getCurrentItem());
    }

    /** The square made again on rotation shows its tabs again, and its current tab's lists. */
    @Test
    public void squareMadeAgainShowsItsTabsAndLists() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_book_list_square).performClick();
        ActivityController<NativeBookListSquareActivity> c = Robolectric.buildActivity(
                NativeBookListSquareActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor("the first tab's lists", () -> showsCards(c.get()));
        // recreate runs the activity through destroy and create with its saved state, and c.get()
        // then returns the new instance.
        c.recreate();
        NativeBookListSquareActivity again = c.get();
        // Pager adapter and tab bar are checked right away, before any reload, to show they were
        // rebuilt on create.
        assertNotNull(((ViewPager) again.findViewById(R.id.two_level_pager)).getAdapter());
        assertEquals(View.VISIBLE, again.findViewById(R.id.two_level_tab_bar).getVisibility());
        waitFor("the re-made square's lists", () -> showsCards(again));
    }

    /**
     * Both the page model and the list adapter must have content. A loaded model that never
     * reached the ListView would not count as shown.
     */
    private static boolean showsCards(NativeBookListSquareActivity square) {
        NativeCommonFragment tab = (NativeCommonFragment) square.getCurrentFragment();
        return tab != null && tab.mHoldPage != null && !tab.mHoldPage.getCardList().isEmpty()
                && ((ListView) tab.getView().findViewById(R.id.list_layout)).getAdapter().getCount() > 0;
    }

    /** The square's my-lists button opens the user's lists, whose top card starts a new list. */
    @Test
    public void myListsStartsANewList() throws Exception {
        signIn("1901");
        // a reader at grow level 2 may create lists
        StubServer.start().data().insert("growPoints", new org.json.JSONObject().put("uid", "1901").put("points", 500));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_book_list_square).performClick();
        NativeBookListSquareActivity square = Robolectric.buildActivity(NativeBookListSquareActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        square.findViewById(R.id.profile_header_right_image).performClick();
        Intent open = shadowOf(square).getNextStartedActivity();
        // The my-lists activity is loaded by the class name in the intent, so the test never names
        // that class. Hence the unchecked cast.
        @SuppressWarnings("unchecked")
        Activity myLists = Robolectric.buildActivity((Class<Activity>) Class.forName(open.getComponent().getClassName()),
                open).setup().get();
        // The create button shows only after the page has loaded, so the wait requires it to exist
        // and be VISIBLE.
        waitFor("the create button", () -> myLists.findViewById(R.id.booklist_top_create) != null
                && myLists.findViewById(R.id.booklist_top_create).getVisibility() == View.VISIBLE);
        myLists.findViewById(R.id.booklist_top_create).performClick();
        Intent create = shadowOf(myLists).getNextStartedActivity();
        // The click is checked by where its intent points before the editor is built from that
        // intent.
        assertEquals(BookListEditActivity.class.getName(), create.getComponent().getClassName());
        BookListEditActivity editor = Robolectric.buildActivity(BookListEditActivity.class, create).setup().get();
        assertEquals("创建书单", ((TextView) editor.findViewById(R.id.profile_header_title)).getText().toString());
    }
}
