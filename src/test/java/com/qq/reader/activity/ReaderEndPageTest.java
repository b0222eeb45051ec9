package com.qq.reader.activity;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.SignIn;
import com.qq.reader.common.widget.RatingBarView;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.stubserver.EndPageHandler;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * A turn past the last page of a book shows the end page; its comment button opens the comment
 * editor with the stars given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderEndPageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A local book of one page, open in the reader. */
    private ReaderPageActivity onePageBook(String name) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("第一章 完\r\n只有一页。\r\n".getBytes("UTF-8"));
        }
        Intent intent = new Intent();
        intent.putExtra("filepath", f.getPath());
        intent.putExtra("filename", f.getName());
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        waitFor("the book", () -> a.pageSwitcher.getBookCore().isBookLoaded());
        return a;
    }

    @Test
    public void aTurnPastTheLastPageOpensTheEndPage() throws Exception {
        ReaderPageActivity a = onePageBook("short.txt");
        View end = a.endPageView.getView();
        assertTrue(end.getVisibility() != View.VISIBLE);

        assertFalse(a.pageSwitcher.nextPage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, end.getVisibility());
        assertTrue(end.isShown());
        // the stand-in names the books to read next: the month section and the list show them
        waitFor("the next books", () -> shownTexts(end, "山河旧梦") == 2);
        // a local book is whole; each next book shows the share of readers who keep it
        assertEquals(1, shownTexts(end, "全书完"));
        assertTrue(shownTexts(end, "\\d+%") > 0);
    }

    /** A next book on sale at a discount of 85 shows "限时8.5折" in its price row. */
    @Test
    public void theNextBooksDiscountShowsWithItsTenth() throws Exception {
        StubServer server = StubServer.start();
        server.route("/book/endPage", r -> StubServer.ok().put("bid", 0L).put("finished", 1).put("readType", 3)
                .put("guessyoulike", new JSONArray().put(new JSONObject().put("type", 3).put("data", new JSONArray()
                        .put(new JSONObject().put("bid", 100473L).put("title", "折扣之书").put("author", "某人")
                                .put("totalWords", "5000")
                                .put("tjtag", "特价").put("discount", 85).put("originalPrice", "100书币")))))
                .put("isVip", false).put("monthbook", new JSONArray()));
        try {
            ReaderPageActivity a = onePageBook("sale.txt");
            assertFalse(a.pageSwitcher.nextPage());
            View end = a.endPageView.getView();
            waitFor("the next book", () -> shownTexts(end, "折扣之书") > 0);
            TextView price = ReaderScreen.find(end, TextView.class, t -> t.isShown() && t.getText().toString().matches("限.*"));
            assertEquals("限时8.5折", price.getText().toString());
        } finally {
            new EndPageHandler().register(server);
        }
    }

    /** The end page of a finished server book, read to its end by the signed-in user. */
    private static View serverBookEndPage(long bid, String title) throws Exception {
        ReaderPageActivity a = ReaderOnlineBookTest.open(bid, title).get();
        waitFor("the book", () -> a.pageSwitcher.getBookCore().isBookLoaded());
        View end = a.endPageView.getView();
        waitFor("the end page", () -> {
            if (!end.isShown()) {
                a.pageSwitcher.nextPage();
            }
            return end.isShown();
        });
        // its book's part comes with the server's answer
        waitFor("全书完", () -> shownTexts(end, "全书完") > 0);
        return end;
    }

    /** A tap on the end page's view; the reader first offers the whole book for the shelf (declined). */
    private static <T extends android.app.Activity> T tap(View end, int id, Class<T> opens) {
        ReaderPageActivity a = (ReaderPageActivity) end.getContext();
        end.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReaderPageActivityTest.click(a, R.string.alert_dialog_cancel);
        Intent started;
        do {
            started = shadowOf(a).getNextStartedActivity();
        } while (!opens.getName().equals(started.getComponent().getClassName()));
        return Robolectric.buildActivity(opens, started).setup().get();
    }

    @Test
    public void theEndPagesCommentWithFourStarsPostsARatedCommentToTheBooksClub() throws Exception {
        SignIn.signIn("2171");
        ReaderOnlineBookTest.serverBook(100171L, "落雪", 1, 0, 1);
        View end = serverBookEndPage(100171L, "落雪");
        ((ViewGroup) end.findViewById(R.id.ratingbar_rating)).getChildAt(3).performClick();
        CommentEditActivity editor = tap(end, R.id.tv_comment_endpage, CommentEditActivity.class);
        assertEquals(4f, ((RatingBarView) editor.findViewById(R.id.comment_edit_rating)).getStar(), 0f);

        // a blank text is refused; a written one is posted with its stars
        editor.findViewById(R.id.comment_edit_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.comment_edit_title)).setText("好结局");
        ((EditText) editor.findViewById(R.id.comment_edit_content)).setText("读完了，四星。");
        editor.findViewById(R.id.comment_edit_send).performClick();
        waitFor("the editor to close", editor::isFinishing);

        // the book's club shows it with its score
        List<BaseCard> posts = ShownCards.of(tap(end, R.id.ll_gocircle_endpage, NativeBookstoreFansClubActivity.class), 1);
        FansClubTopicCard post = (FansClubTopicCard) posts.get(0);
        assertEquals("好结局", post.mTitle);
        assertEquals(4f, post.mScore, 0f);

        // read again (its chapter now on disk) it ends on the end page, whose comment shows the score given
        View again = serverBookEndPage(100171L, "落雪");
        RatingBarView stars = (RatingBarView) tap(again, R.id.tv_comment_endpage, CommentEditActivity.class)
                .findViewById(R.id.comment_edit_rating);
        waitFor("the score given", () -> stars.getStar() != 0);
        assertEquals(4f, stars.getStar(), 0f);
    }

    @Test
    public void aFingersTapOnTheEndPagesCommentOpensTheCommentEditor() throws Exception {
        SignIn.signIn("2172");
        ReaderOnlineBookTest.serverBook(100172L, "晚照", 1, 0, 1);
        View end = serverBookEndPage(100172L, "晚照");
        ReaderPageActivity a = (ReaderPageActivity) end.getContext();
        View comment = end.findViewById(R.id.tv_comment_endpage);
        int[] at = new int[2];
        comment.getLocationInWindow(at);
        ReaderScreen.tap(a, at[0] + comment.getWidth() / 2f, at[1] + comment.getHeight() / 2f);
        // the reader offers the whole book for the shelf (declined), then the editor opens
        ReaderPageActivityTest.click(a, R.string.alert_dialog_cancel);
        Intent started;
        do {
            started = shadowOf(a).getNextStartedActivity();
        } while (started != null && !CommentEditActivity.class.getName().equals(started.getComponent().getClassName()));
        assertTrue("the comment editor opened", started != null);
    }

    /** How many shown texts under v match the pattern. */
    private static int shownTexts(View v, String pattern) {
        int n = v instanceof android.widget.TextView && v.isShown()
                && ((android.widget.TextView) v).getText().toString().matches(pattern) ? 1 : 0;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            n += shownTexts(((android.view.ViewGroup) v).getChildAt(i), pattern);
        }
        return n;
    }
}
