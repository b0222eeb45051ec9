/*
 * Drives the chapter-comment screen and the book-comment detail screen end to end under
 * Robolectric, against a StubServer that each test starts. The tests check what the screens show
 * and also which requests and rows the server ends up with. Each test signs a user in and builds
 * NativeBookStoreTwoLevelActivity from an intent, made directly, by JumpUtil or through URLCenter.
 * It keeps that activity's page fragment in the shared fragment field and waits for the cards to
 * load. Every helper reads that fragment's mHoldPage card list or its list_layout adapter, so
 * fragment must be set before any of them runs. reply, reload and bind block in waitFor until the
 * asynchronous loads they depend on have finished.
 */
package com.qq.reader.module.sns.reply;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.activity.ReaderScreen.find;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.PrizeEventCard;
import com.qq.reader.module.bookstore.qnative.page.impl.BookCommentDetailPage;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfChapterComment;
import com.qq.reader.stubserver.StubRequest;
import com.qq.reader.stubserver.StubServer;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.pullupdownlist.XListView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The reply-list screens against the backend stand-in: a chapter's comments (reply, reload, like and
 * its rollback) and a book comment's detail (its replies, a reply, the comment's own actions).
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterCommentTest {
    /**
     * Page fragment of the screen under test; card, shown, bind, reply and reload all read it, so
     * each test or openDetail must assign it first.
     */
    private NativeFragmentOfChapterComment fragment;
    /**
     * Server of the running test, read by listLoads and by server assertions;
     * theTitlesButtonOpensTheBooksFansClub starts a server without storing it here, so those
     * helpers are not used there.
     */
    private StubServer server;

    /** Taps the item of the menu on screen that says text, if tap (false when it has none). */
    private static boolean menuItem(String text, boolean tap) {
        // Reads whichever dialog was shown last, so it must run right after the tap that opens the
        // menu.
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.linearmenu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so matching does not need the menu to be laid
            // out; the same view, position and id are then passed to performItemClick.
            View item = menu.getAdapter().getView(i, null, menu);
            if (find(item, text) != null) {
                if (tap) {
                    menu.performItemClick(item, i, menu.getAdapter().getItemId(i));
                }
                // Returns true on the first match even when tap is false, which lets a test check
                // that an item is offered without choosing it.
                return true;
            }
        }
        return false;
    }

    /** Opens a book comment's detail by its URL, as the user uid, once it shows its cards. */
    private ActivityController<NativeBookStoreTwoLevelActivity> openDetail(String commentId, long bid, String uid)
            throws Exception {
        // Signs in before anything loads so the detail opens as uid; the seeded comment always
        // belongs to user 1002, so any other uid views someone else's comment.
        signIn(uid);
        // The comment row starts with agree 0 and the current time, and its bid matches the one in
        // the URL below.
        server.data().insert("comments", new JSONObject().put("commentid", commentId).put("bid", bid)
                .put("uid", "1002").put("content", "好书").put("agree", 0).put("time", System.currentTimeMillis()));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The URL is handled from a plain activity, and the intent it records is used to build the
        // detail, so the screen goes through the same routing a link would.
        URLCenter.excuteURL(from, "uniteqqreader://nativepage/comment/detail?bid=" + bid + "&commentid=" + commentId);
        ActivityController<NativeBookStoreTwoLevelActivity> screen = Robolectric.buildActivity(
                NativeBookStoreTwoLevelActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        fragment = (NativeFragmentOfChapterComment) screen.get().getPageFragment();
        // The card helpers read mHoldPage, so this wait guarantees a loaded page with at least one
        // card before openDetail returns.
        waitFor(() -> fragment.mHoldPage != null && !fragment.mHoldPage.getCardList().isEmpty());
        return screen;
    }

    /**
     * Posts text through the bottom bar's reply box and checks both stages: the card count grows
     * by one as soon as 发送 is tapped, then a card with that content stops being a fake card once
     * the server answers. A blank text is refused without adding a card, so this helper must only
     * get non-blank text.
     */
    private void reply(String text) throws Exception {
        int before = fragment.mHoldPage.getCardList().size();
        fragment.getView().findViewById(R.id.comment_bottom_btns).performClick();
        View box = fragment.getView().findViewById(R.id.reply_layout);
        find(box, EditText.class, e -> true).setText(text);
        find(box, "发送").performClick();
        // the reply shows at once, then the server's reply takes the fake one's place
        assertEquals(before + 1, fragment.mHoldPage.getCardList().size());
        waitFor(() -> card(text) != null && !card(text).isFakeCard());
    }

    /**
     * First CommonReplyCard in card-list order whose comment content equals text, or null; with
     * duplicate contents the earliest wins, so tests post distinct texts.
     */
    private CommonReplyCard card(String text) {
        for (BaseCard c : fragment.mHoldPage.getCardList()) {
            if (c instanceof CommonReplyCard && text.equals(((CommonReplyCard) c).getCommentItem().content)) {
                return (CommonReplyCard) c;
            }
        }
        return null;
    }

    /** The reply count the comment's own card shows on a comment's detail. */
    private String shownReplyCount() throws Exception {
        BaseCard comment = null;
        for (BaseCard c : fragment.mHoldPage.getCardList()) {
            comment = c instanceof PrizeEventCard ? c : comment;
        }
        return ((TextView) bind(comment).findViewById(R.id.reply)).getText().toString();
    }

    /**
     * Counts recorded requests to the chapter list path; reload compares this before and after to
     * tell a new load from the first one.
     */
    private int listLoads() {
        int n = 0;
        for (StubRequest r : server.requests()) {
            n += r.path.equals("/nativepage/comment/chapter") ? 1 : 0;
        }
        return n;
    }

    /** Loads the list again and waits until the list shows the reloaded cards. */
    private void reload() throws Exception {
        CommonReplyCard before = card("第一条");
        int loads = listLoads();
        fragment.onUpdate();
        waitFor(() -> listLoads() > loads && card("第一条") != null && card("第一条") != before
                && !card("第一条").isFakeCard() && shown(card("第一条")));
    }

    /**
     * True only when the list already has an adapter and that adapter holds this very card
     * instance.
     */
    private boolean shown(BaseCard card) {
        XListView list = fragment.getView().findViewById(R.id.list_layout);
        return list.getAdapter() != null && position(list.getAdapter(), card) >= 0;
    }

    /** The card's row as the list shows it (once the list shows the card). */
    private View bind(BaseCard card) throws Exception {
        XListView list = fragment.getView().findViewById(R.id.list_layout);
        waitFor(() -> position(list.getAdapter(), card) >= 0);
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position(adapter, card), null, list);
    }

    /**
     * Compares by identity, not equals, so a rebuilt card with the same content is not found;
     * returns -1 when absent.
     */
    private static int position(ListAdapter adapter, Object card) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == card) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aPostedReplyShowsInTheReloadedListAndAFailedLikeIsTakenBack() throws Exception {
        // Kept in the field because listLoads and the server assertions below read it.
        server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        signIn("1001");
        Intent intent = new Intent(app, NativeBookStoreTwoLevelActivity.class)
                .putExtra("KEY_JUMP_PAGENAME", "pn_chapter_comment")
                .putExtra("URL_BUILD_PERE_BOOK_ID", 100001L)
                .putExtra("URL_BUILD_PERE_CHAPTER_UUID", 7L)
                .putExtra("CTYPE", 0)
                .putExtra("LOCAL_STORE_IN_TITLE", "山河旧梦");
        ActivityController<NativeBookStoreTwoLevelActivity> screen =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup();
        NativeBookStoreTwoLevelActivity activity = screen.get();
        fragment = (NativeFragmentOfChapterComment) activity.getPageFragment();
        // The first load is done only when both the loading and the failed layouts are gone, so a
        // failed load never passes this wait.
        waitFor(() -> fragment.getView().findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && fragment.getView().findViewById(R.id.loading_failed_layout).getVisibility() == View.GONE);

        reply("第一条");
        reply("第二条");
        // lastRequest refers to the second reply, so the chapter uuid is checked on the latest
        // post.
        assertEquals("7", server.lastRequest("/comment/addReply").json().optString("chapterUuid"));
        reload();
        CommonReplyCard first = card("第一条");
        CommonReplyCard second = card("第二条");
        assertNotNull(second);
        assertEquals("读者一号", first.getCommentItem().user.nickname);
        // both replies fit one page: the list's footer says there is no more
        XListView list = fragment.getView().findViewById(R.id.list_layout);
        assertEquals(XListViewFooter.STATE_NO_MORE, list.getXListFooter().getState());

        // a like counts on the server and stays after a reload
        View row = bind(first);
        row.findViewById(R.id.ll_agree_layout).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_agree_count)).getText().toString());
        // Waits for the request to reach the server so that the reload below cannot run ahead of
        // it.
        waitFor(() -> server.lastRequest("/comment/agreeReply") != null);
        reload();
        // After the reload the card carries the server's state: agreeStatus 0 with agreeCount 1.
        assertEquals(0, card("第一条").getCommentItem().agreeStatus);
        assertEquals(1, card("第一条").getCommentItem().agreeCount);

        // a like the server refuses (the reply is gone) is taken back
        server.data().delete("replies", "replyid", card("第二条").getCommentItem().replyId);
        CommonReplyCard gone = card("第二条");
        View goneRow = bind(gone);
        goneRow.findViewById(R.id.ll_agree_layout).performClick();
        // The count first rises to 1 before the server answers; after the 点赞失败 toast it drops back
        // to 0 with agreeStatus -1, and the row shows an empty count for zero.
        assertEquals(1, gone.getCommentItem().agreeCount);
        waitFor(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, gone.getCommentItem().agreeCount);
        assertEquals(-1, gone.getCommentItem().agreeStatus);
        assertEquals("", ((TextView) goneRow.findViewById(R.id.tv_agree_count)).getText().toString());
        screen.pause().stop().destroy();
    }

    /** The title's button (书友圈) opens the book's comments: the posts of its fans club. */
    @Test
    public void theTitlesButtonOpensTheBooksFansClub() throws Exception {
        // The server is not stored, since this test makes no server assertions.
        StubServer.start();
        // The origin activity is only built, not set up; it is needed only to record the intent
        // JumpUtil starts.
        NativeBookStoreTwoLevelActivity from = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class).get();
        JumpUtil.openChapterComment(from, 100001L, "山河旧梦", 1, 7L, 0, null);
        ActivityController<NativeBookStoreTwoLevelActivity> controller = Robolectric.buildActivity(
                NativeBookStoreTwoLevelActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        NativeBookStoreTwoLevelActivity screen = controller.get();
        View button = screen.getPageFragment().getView().findViewById(R.id.profile_header_right_button);
        // The header button gets its click listener only after the page is ready, so clicking
        // earlier would do nothing.
        waitFor(() -> button.hasOnClickListeners());
        button.performClick();
        Intent club = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity", club.getComponent().getClassName());
        assertEquals("fansclub_feed", club.getStringExtra("KEY_JUMP_PAGENAME"));
        assertEquals(100001L, club.getLongExtra("bid", 0));
        controller.pause().stop().destroy();
    }

    /** A book comment's detail lists its replies, 20 a page, and takes a new one (a blank one refused). */
    @Test
    public void aCommentsDetailPagesItsRepliesAndTakesANewOne() throws Exception {
        server = StubServer.start();
        // The comment id comes from the server's id sequence so it does not collide with other
        // rows.
        String id = "c" + server.data().nextId();
        // Seeds 21 replies, one more than a page of 20, so 楼21 appears on the first page and 楼1
        // only after the next page loads.
        for (int i = 1; i <= 21; i++) {
            server.data().insert("replies", new JSONObject().put("replyid", "r" + server.data().nextId())
                    .put("commentid", id).put("bid", "100002").put("uid", "1002").put("content", "楼" + i)
                    .put("replyto", "").put("agree", 0).put("time", System.currentTimeMillis()));
        }
        ActivityController<NativeBookStoreTwoLevelActivity> screen = openDetail(id, 100002L, "1001");
        waitFor(() -> card("楼21") != null);
        assertEquals("BOOK_COMMENT_REPLY", card("楼21").getType());
        assertNull(card("楼1"));
        // scrolled to the end, the list brings the next page
        XListView list = fragment.getView().findViewById(R.id.list_layout);
        // Selects the last row before the footer and lays the list out, which triggers loading the
        // next page.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        list.layout(0, 0, 1080, 4000);
        waitFor(() -> card("楼1") != null);

        int cards = fragment.mHoldPage.getCardList().size();
        fragment.getView().findViewById(R.id.comment_bottom_btns).performClick();
        View box = fragment.getView().findViewById(R.id.reply_layout);
        // Two spaces count as blank, so sending leaves the card count unchanged.
        find(box, EditText.class, e -> true).setText("  ");
        find(box, "发送").performClick();
        assertEquals(cards, fragment.mHoldPage.getCardList().size());
        reply("楼22");
        assertEquals(id, server.lastRequest("/comment/addReply").json().optString("commentid"));
        // the comment's card counts it, as the replies' title does
        assertEquals("22", shownReplyCount());
        // the find page and the fans clubs count the comments on the book
        server.data().delete("comments", "commentid", id);
        screen.pause().stop().destroy();
    }

    /** The book's author sets a comment on top, best and locked from its detail's 管理, then deletes it. */
    @Test
    public void theBooksAuthorManagesACommentFromItsDetail() throws Exception {
        server = StubServer.start();
        // Signs in as 1003, who gets the 管理 button on this comment.
        String id = "c" + server.data().nextId();
        ActivityController<NativeBookStoreTwoLevelActivity> screen = openDetail(id, 100001L, "1003");
        Button manage = fragment.getView().findViewById(R.id.profile_header_right_button);
        waitFor(() -> "管理".equals(manage.getText().toString()));
        JSONObject row = server.data().first("comments", "commentid", id);
        String[][] actions = {{"置顶", "top"}, {"加精", "best"}, {"锁帖", "lock"}};
        // Each pass opens the menu again, picks one action and waits until the comment's row on
        // the server has that action's flag set to 1, so the actions apply one at a time.
        for (String[] action : actions) {
            manage.performClick();
            assertTrue(menuItem(action[0], true));
            waitFor(() -> row.optInt(action[1]) == 1);
        }
        // the detail, loaded again, offers to undo what the server kept
        waitFor(() -> ((BookCommentDetailPage) fragment.mHoldPage).commentStatus == 5);
        // a locked comment takes no reply: the server's refusal shows and the sent one goes again
        fragment.getView().findViewById(R.id.comment_bottom_btns).performClick();
        View box = fragment.getView().findViewById(R.id.reply_layout);
        find(box, EditText.class, e -> true).setText("晚了");
        find(box, "发送").performClick();
        // The refusal appears as the 评论已锁定 toast; no card stays for the text, and the comment's
        // count is still "0".
        waitFor(() -> "评论已锁定".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(card("晚了"));
        assertEquals("0", shownReplyCount());
        manage.performClick();
        // Checks with tap=false, so nothing is chosen; because of && a missing earlier item stops
        // the later ones from being checked.
        assertTrue(menuItem("取消置顶", false) && menuItem("取消加精", false) && menuItem("解锁", false));
        menuItem("删除", true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.data().first("comments", "commentid", id) == null);
        // After the server row is gone, the detail finishes itself.
        waitFor("the detail to close", () -> screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /** As the reader's jump opens them: one title bar, a sent reply's time, and its quote of a reply to no one. */
    @Test
    public void aSentReplyShowsItsTimeAndAReplyToItQuotesItPlainly() throws Exception {
        server = StubServer.start();
        // Seeds user 2029 (书虫) and an hour-old reply 甲 from that user with an empty replyto, so 甲
        // answers no one.
        server.data().insert("users", new JSONObject().put("uid", "2029").put("nick", "书虫").put("icon", ""));
        server.data().insert("replies", new JSONObject().put("replyid", "r92801").put("commentid", "ch928")
                .put("bid", "100001").put("uid", "2029").put("content", "甲").put("replyto", "").put("agree", 0)
                .put("time", System.currentTimeMillis() - 3_600_000L));
        // Signs in as a different user, 2028, so 甲 is someone else's reply.
        signIn("2028");
        NativeBookStoreTwoLevelActivity from = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class).get();
        JumpUtil.openChapterComment(from, 100001L, "山河旧梦", 1, 928L, 0, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<NativeBookStoreTwoLevelActivity> controller =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup();
        NativeBookStoreTwoLevelActivity screen = controller.get();
        fragment = (NativeFragmentOfChapterComment) screen.getPageFragment();
        waitFor(() -> fragment.mHoldPage != null && card("甲") != null);
        // Opened through JumpUtil, the screen hides the activity's own title bar, so only one
        // title bar shows.
        assertFalse(screen.findViewById(R.id.two_level_title_bar).isShown());

        // a reply to 甲 (which answered no one) shows its time, and quotes 甲 as "name：text"
        bind(card("甲")).performClick();
        menuItem("回复", true);
        View box = fragment.getView().findViewById(R.id.reply_layout);
        find(box, EditText.class, e -> true).setText("乙");
        find(box, "发送").performClick();
        waitFor(() -> card("乙") != null && !card("乙").isFakeCard());
        View sent = bind(card("乙"));
        String time = ((TextView) sent.findViewById(R.id.tv_reply_index_and_time)).getText().toString();
        // A time beginning with 1970 would mean the sent reply's time was left at zero; the
        // message shows the actual text.
        assertFalse(time, time.startsWith("1970"));
        fragment.onUpdate();
        // Only after a reload does the card know 乙 is a reply (isReply 1), which is what makes it
        // quote 甲.
        waitFor(() -> card("乙") != null && card("乙").getCommentItem().isReply == 1);
        // The quote is the replied-to user's nickname and text joined by a full-width colon.
        assertEquals("书虫：甲", ((TextView) bind(card("乙")).findViewById(R.id.tv_reply_reply_content)).getText().toString());
        controller.pause().stop().destroy();
    }
}
