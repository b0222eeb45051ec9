/*
 * Drives the find page end to end against the StubServer: a click on the main screen's find row
 * yields an intent, which is replayed into NativeBookStoreTwoLevelActivity, and the test then
 * polls the fragment's XListView until the expected cards are in its adapter. Card rows are bound
 * by calling the adapter's getView after a forced layout, and their TextViews are read directly.
 * One test also scrolls to the end to check that card ids are unique. It then taps a like and
 * checks both the server's stored count and the cached card row in FindPageCardDbHelper. The last
 * test follows a comment card into its detail screen.
 */
package com.qq.reader.module.findpage;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.findpage.card.FindPageBookCommentCard;
import com.qq.reader.module.findpage.card.FindPageEntranceCard;
import com.qq.reader.module.findpage.card.FindPageFansClubEntranceCard;
import com.qq.reader.module.sns.reply.card.ReplyCommonTitleCard;
import com.qq.reader.module.findpage.data.FindPageCardDbHelper;
import com.qq.reader.module.findpage.fragment.FindPageFragment;
import com.qq.reader.view.pullupdownlist.XListView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;

/**
 * The "发现" row of the main screen opens the find page, which shows the stand-in's cards: the
 * entrance grid and the fans clubs with their books' names and comment counts.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPageTest {
    /**
     * Starts the StubServer once before any test, so the first test, which does not start it
     * itself, still has a server to load from.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void findPageLoadsItsCardsFromTheServer() throws Exception {
        // Robolectric builds the activity without launching it, so each screen change is replayed
        // by hand: click, read the next started intent, then build the target activity from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_find_page).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        NativeBookStoreTwoLevelActivity screen =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
        // The page fragment is cast to FindPageFragment because the list and the loading flags
        // used in these tests live there.
        FindPageFragment fragment = (FindPageFragment) screen.getPageFragment();
        XListView list = (XListView) fragment.getView().findViewById(R.id.list_layout);

        // the cards an earlier visit kept may show first: the server's lead with the entrance grid
        waitFor("the server's cards", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                && list.getAdapter().getItem(list.getHeaderViewsCount()) instanceof FindPageEntranceCard);
        // The first two cards are taken from ShownCards: index 0 is the entrance card awaited
        // above, so index 1 must be the fans-club entrance that follows it.
        List<BaseCard> cards = ShownCards.of(screen, 2);
        assertTrue(cards.get(1) instanceof FindPageFansClubEntranceCard);
        // The entrance grid is expected to hold exactly four items.
        assertEquals(4, cards.get(0).getItemList().size());
        // bind the cards as the list does and read what they show
        list.layout(0, 0, 1080, 4000);
        // Adapter positions count the list's header views first, so the first card sits at
        // getHeaderViewsCount() and the fans-club card at one past it.
        TextView entranceTitle = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.find_homepage_item_title);
        assertEquals("书单广场", entranceTitle.getText().toString());
        View club = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        // The salon count text joins the book's comment count with its label, so one stored
        // comment gives the expected string.
        assertEquals("1评论", ((TextView) club.findViewById(R.id.fansclub_salon_count)).getText().toString());
        // each box names the book whose club it opens
        assertEquals("山河旧梦", ((TextView) club.findViewById(R.id.fansclub_salon_name)).getText().toString());
    }

    /**
     * Every card shows once when the list has come to its end; a comment's card shows it, and its
     * tapped like asks once and stays in the cached card.
     */
    @Test
    public void findPageShowsEachCardOnceAndALikeAsksOnce() throws Exception {
        StubServer server = StubServer.start();
        // The inserted object is kept because the test later reads its agree field to see the
        // server's count change after the like.
        JSONObject comment = server.data().insert("comments", new JSONObject().put("commentid", "c" + server.data().nextId())
                .put("bid", 100003L).put("uid", "1002").put("title", "雨中读书").put("content", "一读就停不下。")
                .put("agree", 0).put("time", System.currentTimeMillis()));
        // Signs in as a user other than the comment's author ("1002"), so the later like is made
        // by someone else.
        signIn("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_find_page).performClick();
        NativeBookStoreTwoLevelActivity screen = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        FindPageFragment fragment = (FindPageFragment) screen.getPageFragment();
        XListView list = (XListView) fragment.getView().findViewById(R.id.list_layout);

        // The index lives in a one-element array because the polling lambda can only write to an
        // effectively final variable; -1 means the card is not found yet.
        int[] commentAt = {-1};
        waitFor("the find page's cards", () -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // The loop does not stop at the first match, so commentAt ends on the last
                // position that holds this comment's card.
                if (adapter.getItem(i) instanceof FindPageBookCommentCard && comment.optString("commentid")
                        .equals(((FindPageBookCommentCard) adapter.getItem(i)).getCommentId())) {
                    commentAt[0] = i;
                }
            }
            // Waiting also for both loading flags to clear keeps the adapter from changing after
            // the index is taken, for example when the database cards are replaced by the network
            // ones.
            return commentAt[0] >= 0 && !fragment.isNetLoading && !fragment.isDBLoading;
        });
        // the user scrolls to the end: the cards after the last one shown, then "no more" (the list
        // is laid out at once: its scroll listener hears of the end only from a layout pass)
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        list.layout(0, 0, 1080, 4000);
        // The footer reaches STATE_NO_MORE only after the page has asked for, and received, every
        // remaining card.
        waitFor("the end of the find page", () -> list.getXListFooter().getState() == XListViewFooter.STATE_NO_MORE);
        HashSet<String> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object card = list.getAdapter().getItem(i);
            // Headers and footers are not BaseCard, so they pass. For cards, HashSet.add returns
            // false on a repeated card id, which fails the assertion and names the card.
            assertTrue("shown twice: " + card, !(card instanceof BaseCard) || ids.add(((BaseCard) card).getCardId()));
        }

        // Laid out again because more cards were appended at the end before the comment's row is
        // bound.
        list.layout(0, 0, 1080, 4000);
        // commentAt was taken before the load-more pass. This relies on the new cards being
        // appended after it, not inserted before it.
        FindPageBookCommentCard card = (FindPageBookCommentCard) list.getAdapter().getItem(commentAt[0]);
        View view = list.getAdapter().getView(commentAt[0], null, list);
        assertEquals("雨中读书", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("书虫", ((TextView) view.findViewById(R.id.username)).getText().toString());
        assertEquals("竹林茶话", ((TextView) view.findViewById(R.id.tv_book_name)).getText().toString());
        // The like is tapped on a freshly bound row; the count beside it is expected to read 1 at
        // once, before any server reply is awaited.
        view.findViewById(R.id.agree_clicklayout).performClick();
        assertEquals("1", ((TextView) view.findViewById(R.id.agree)).getText().toString());
        String[] cached = {""};
        // Polls two places: the server's copy of the comment, through the object returned by
        // insert, and the cached JSON of the card's own database row, found by its card DB id.
        waitFor("the like", () -> {
            // cached starts empty, so the contains check fails until the matching row is read.
            for (FindPageCardDbHelper.CardRow row : FindPageCardDbHelper.getInstance().queryCards("0", 50)) {
                if (row.id.equals(card.getCardDBId())) {
                    cached[0] = row.json;
                }
            }
            return comment.optInt("agree") == 1 && cached[0].contains("\"agree\":1");
        });
        // Exactly one agree request reached the server, so neither the click nor the cache update
        // sent a second one.
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/comment/agree")).count());
        // the cached row keeps its form ({cardName, data}), so the page reads it back as the card
        JSONObject data = new JSONObject(cached[0]).getJSONObject("data");
        assertEquals(comment.optString("commentid"), data.getString("commentid"));
        // The cached data is expected to hold the comment's id and an agreestatus of 0, while its
        // agree count reads 1.
        assertEquals(0, data.getInt("agreestatus"));
    }

    /** A tap on a comment's card opens the comment's detail: the comment, its replies' title and the reply box. */
    @Test
    public void aCommentsCardOpensItsDetail() throws Exception {
        // Starts the server itself and inserts a fresh comment, so this test does not depend on
        // the order in which the tests run.
        StubServer server = StubServer.start();
        String id = "c" + server.data().nextId();
        server.data().insert("comments", new JSONObject().put("commentid", id).put("bid", 100003L).put("uid", "1002")
                .put("title", "夜读").put("content", "灯下一章又一章。").put("agree", 0).put("time", System.currentTimeMillis()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_find_page).performClick();
        NativeBookStoreTwoLevelActivity screen = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        XListView list = (XListView) screen.getPageFragment().getView().findViewById(R.id.list_layout);
        int[] at = {-1};
        waitFor("the comment's card", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Keeps the last position whose card carries this comment's id; unlike the
                // previous test, it does not wait for loading to finish.
                at[0] = list.getAdapter().getItem(i) instanceof FindPageBookCommentCard
                        && id.equals(((FindPageBookCommentCard) list.getAdapter().getItem(i)).getCommentId()) ? i : at[0];
            }
            return at[0] >= 0;
        });
        list.layout(0, 0, 1080, 4000);
        // Clicking the bound row's root view is what opens the detail; the next started intent is
        // read from the find screen.
        list.getAdapter().getView(at[0], null, list).performClick();

        // The controller is kept, not just the activity, so the detail screen can be taken through
        // pause, stop and destroy at the end.
        ActivityController<NativeBookStoreTwoLevelActivity> opened = Robolectric.buildActivity(
                NativeBookStoreTwoLevelActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        NativeBookStoreTwoLevelActivity detail = opened.get();
        // The detail shows at least three cards: the comment's body first and the replies' title
        // card third.
        List<BaseCard> cards = ShownCards.of(detail, 3);
        assertEquals("灯下一章又一章。", ((TextView) cards.get(0).getRootView()
                .findViewById(R.id.tv_desc_prize_event)).getText().toString());
        // The third card, not the second, is the replies' title.
        assertTrue(cards.get(2) instanceof ReplyCommonTitleCard);
        assertEquals("全部回复", ((TextView) cards.get(2).getRootView().findViewById(R.id.card_title_text)).getText().toString());
        // The reply box is looked up in the current fragment's view. isShown also requires every
        // ancestor to be visible.
        TextView write = (TextView) detail.getCurrentFragment().getView().findViewById(R.id.comment_bottom_btns);
        assertEquals("写回复", write.getText().toString());
        assertTrue(write.isShown());
        // closed: the screen no longer waits for world news
        opened.pause().stop().destroy();
    }
}
