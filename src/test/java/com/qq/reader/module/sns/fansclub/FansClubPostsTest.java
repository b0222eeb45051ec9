/*
 * Opens a book's fans club from its URL and checks what the posts list shows against the stub
 * server's comments table. open drives the URL router from a host activity and builds the screen
 * from the intent that the router started. posts then polls until the current tab's list holds
 * enough rows and lays that list out. The first test checks the order and the count of the rows.
 * The second test finds a post by its title, taps the poster's name and checks the book lists on
 * the screen that opens.
 */
package com.qq.reader.module.sns.fansclub;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A book's fans club, opened by its URL (as the find page's club entrance opens it), lists the book's posts, newest
 * first; the name on a post by the book's author opens the author's centre.
 */
@RunWith(RobolectricTestRunner.class)
public class FansClubPostsTest {

    /** Opens the book's club by its URL. */
    private static NativeBookstoreFansClubActivity open(long bid) {
        // The host activity exists only to receive the router's startActivity call, so that its
        // shadow can hand back the intent.
        Activity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        // The router has to report the URL as handled. The club screen is then built from the
        // captured intent and not from the URL string.
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/fansclub/main?bid=" + bid, null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(NativeBookstoreFansClubActivity.class, intent).setup().get();
    }

    /** The club's list of posts, laid out, once it shows at least count posts. */
    private static ListView posts(NativeBookstoreFansClubActivity screen, int count) throws Exception {
        // A one-element array lets the polling lambda pass the list it found back out to the
        // caller.
        ListView[] shown = new ListView[1];
        waitFor("the posts", () -> {
            // The fragment and its view are read again on every poll, because the current tab or
            // its view may not exist yet when polling starts.
            Fragment tab = screen.getCurrentFragment();
            ListView l = shown[0] = tab == null || tab.getView() == null ? null : (ListView) tab.getView().findViewById(R.id.list_layout);
            // Header rows are subtracted, so a list that shows only its header never counts as
            // loaded.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() >= count;
        });
        // The list is given a real size (1080 by 4000). Without a layout pass the ListView creates
        // no child rows.
        shown[0].layout(0, 0, 1080, 4000);
        return shown[0];
    }

    @Test
    public void clubShowsTheBooksPostsNewestFirst() throws Exception {
        StubServer server = StubServer.start();
        long now = System.currentTimeMillis();
        // nextId gives each post a unique commentid. The first post is timestamped 60_000 ms, one
        // minute, before the second, so it is the older one.
        server.data().insert("comments", new JSONObject().put("commentid", "c" + server.data().nextId()).put("bid", 100002L)
                .put("uid", "1002").put("title", "旧帖").put("content", "早先的话").put("agree", 5).put("time", now - 60_000));
        server.data().insert("comments", new JSONObject().put("commentid", "c" + server.data().nextId()).put("bid", 100002L)
                .put("uid", "1003").put("title", "新帖").put("content", "刚读完").put("agree", 0).put("time", now));
        ListView list = posts(open(100002L), 2);
        ListAdapter adapter = list.getAdapter();
        int first = list.getHeaderViewsCount();
        // The first row after the headers must be a topic card, and it must be the newest post,
        // not the one inserted first.
        assertTrue(adapter.getItem(first) instanceof FansClubTopicCard);
        TextView title = (TextView) adapter.getView(first, null, list).findViewById(R.id.title);
        assertEquals("新帖", title.getText().toString());
        // The row count, without headers and footers, must equal every comment the server holds
        // for book 100002, including any that were there before this test.
        assertEquals(server.data().find("comments", c -> c.optLong("bid") == 100002L).size(),
                adapter.getCount() - first - list.getFooterViewsCount());
    }

    /** A tap on the name on a post by the book's author opens the author's centre with the author's book lists. */
    @Test
    public void theNameOnTheAuthorsPostOpensTheAuthorsCentre() throws Exception {
        StubServer server = StubServer.start();
        String id = "c" + server.data().nextId();
        server.data().insert("comments", new JSONObject().put("commentid", id).put("bid", 100001L).put("uid", "1003")
                .put("title", "作者的话").put("content", "谢谢读者").put("agree", 0).put("time", System.currentTimeMillis()));
        try {
            NativeBookstoreFansClubActivity screen = open(100001L);
            ListView list = posts(screen, 1);
            android.view.View[] post = new android.view.View[1];
            waitFor("the author's post", () -> {
                // The loop condition stops at the first match. Each non-matching row resets
                // post[0] to null, so only a matching title ends the loop early; otherwise the
                // outer wait polls again.
                for (int i = list.getHeaderViewsCount(); post[0] == null && i < list.getAdapter().getCount(); i++) {
                    android.view.View v = list.getAdapter().getView(i, null, list);
                    TextView title = (TextView) v.findViewById(R.id.title);
                    post[0] = title != null && "作者的话".equals(title.getText().toString()) ? v : null;
                }
                return post[0] != null;
            });
            // Tapping the poster's name has to start a new activity, which the next line reads
            // from the club screen's shadow.
            post[0].findViewById(R.id.username).performClick();
            // The opened screen is built from that intent, and its second shown card is the one
            // expected to hold the author's book lists.
            BaseCard lists = ShownCards.open(shadowOf(screen).getNextStartedActivity(), 2).get(1);
            assertEquals("作家书单", ((CardTitle) lists.getRootView().findViewById(R.id.card_title)).getCardTitle());
            TextView shown = (TextView) lists.getRootView().findViewById(R.id.single_book_list_info)
                    .findViewById(R.id.book_list_info_title);
            // The shown title has to match the first book list that the server holds for uid 1003.
            assertEquals(server.data().first("booklists", "uid", "1003").optString("title"), shown.getText().toString());
        } finally {
            // the find page and the fans clubs count the comments on the book
            server.data().delete("comments", "commentid", id);
        }
    }
}
