/*
 * Checks the message list and world-news pages, each opened through URLCenter from a bare
 * Activity, against messages inserted into the StubServer per user id. The first test covers
 * ordering by ctime and the thank-you letter dialog. It plays the letter's Lottie animation frame
 * by frame on a native-graphics canvas, shares its picture to the book's circle through
 * CommentEditActivity, and checks the stored post and picture. It then tries a share that fails.
 * The other tests check how writer posts render without full sender data, and that a world-news
 * reward opens the matching comment's detail, removing its inserted rows afterwards.
 */
package com.qq.reader.module.qmessage;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixlefen.fangtang.R;
import com.qq.reader.activity.CommentEditActivity;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.qmessage.data.impl.MessageWriterDynamicCard;
import com.qq.reader.module.qmessage.data.impl.WorldMessageCard;
import com.qq.reader.module.qmessage.dialog.WriterThanksDialogFragment;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list, opened by its URL, shows the user's messages; a thank-you letter opens the
 * letter, which shares, and whose picture goes to the book's circle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageListPageTest {

    @Test
    public void messagesShowNewestFirstAndTheThankYouLetterOpensSharesAndGoesToTheBooksCircle() throws Exception {
        // Native graphics mode is required at class level because the letter's animation and
        // window are drawn onto a real Bitmap below.
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // Messages are filed under the uid "2162", so signing in as that user is what makes the
        // list return them.
        signIn("2162");
        // A shared timestamp is used so the three messages differ by exact offsets: 901 is newest,
        // 902 is one second older and 903 is two seconds older. The list is expected to show them
        // in that order.
        long now = System.currentTimeMillis();
        // One sender object is reused by the writer post and the thank-you letter.
        JSONObject sender = new JSONObject().put("nickname", "林川").put("title", "0,1");
        server.data().insert("messages", new JSONObject().put("uid", "2162").put("mid", 901).put("ctime", now)
                .put("type", "writerDynamic").put("data", new JSONObject().put("bname", "山河旧梦").put("reply", "新章节")
                        .put("sender", sender)));
        server.data().insert("messages", new JSONObject().put("uid", "2162").put("mid", 902).put("ctime", now - 1000)
                .put("type", "worldNews").put("data", new JSONObject().put("ext", new JSONObject().put("btitle", "山河旧梦")
                        .put("bid", 100001L).put("nick", "读者一号").put("num", 500))));
        // The thank-you letter's ext carries the reader's name, book name and book id that the
        // dialog and the circle post use later.
        server.data().insert("messages", new JSONObject().put("uid", "2162").put("mid", 903).put("ctime", now - 2000)
                .put("type", "writerThanks").put("data", new JSONObject().put("sender", sender).put("replyExt", "感谢信")
                        .put("ext", new JSONObject().put("awardType", 0).put("rank", 1).put("bName", "山河旧梦").put("bid", 100001L)
                                .put("userName", "读者一号").put("reply", "谢谢你").put("authorName", "林川"))));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // excuteURL returns true once the URL is handled. Handling it starts the list screen from
        // the bare activity, and the intent is then read from that activity's shadow.
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/client/messagelist"));
        Intent intent = shadowOf(from).getNextStartedActivity();
        NativeBookStoreTwoLevelActivity screen =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
        List<BaseCard> cards = ShownCards.of(screen, 3);
        assertTrue(cards.get(0) instanceof MessageWriterDynamicCard);
        assertTrue(cards.get(1) instanceof WorldMessageCard);
        // The third card is cast to MessageWriterDynamicCard, so the writerThanks message renders
        // through that card class; its id 903 proves it is the oldest message.
        assertEquals(903, ((MessageWriterDynamicCard) cards.get(2)).getMessageId());

        cards.get(2).getRootView().performClick();
        // Idling the main looper lets the dialog fragment's transaction run, so findFragmentByTag
        // can return it.
        shadowOf(Looper.getMainLooper()).idle();
        WriterThanksDialogFragment letter = (WriterThanksDialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("writerThanks");
        TextView to = (TextView) letter.getView().findViewById(R.id.tv_toreader_writerths);
        // The greeting is built from the letter's userName field.
        assertEquals("致读者一号：", to.getText().toString());

        // the letter shows once its animation has played, which draws at each step from start to end
        View paper = letter.getView().findViewById(R.id.rl_container_writerths);
        waitFor("the letter", () -> paper.getVisibility() == View.VISIBLE);
        LottieAnimationView animation = (LottieAnimationView) letter.getView().findViewById(R.id.lottie_view);
        View window = letter.getDialog().getWindow().getDecorView();
        // The canvas matches the dialog's decor size, so every view of the window is drawn into
        // it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Eleven steps set progress from 0.0 to 1.0 in tenths, drawing the window after each one.
        for (int step = 0; step <= 10; step++) {
            animation.setProgress(step / 10f);
            window.draw(canvas);
        }

        // its share to the book's circle opens the editor with the letter's picture, which the post carries
        letter.getView().findViewById(R.id.btn_gocircle_writerths).performClick();
        Intent[] started = new Intent[1];
        // Assigns and tests in one expression, keeping the first started intent seen once the
        // share has finished preparing.
        waitFor("the editor", () -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        CommentEditActivity editor = Robolectric.buildActivity(CommentEditActivity.class, started[0]).setup().get();
        assertEquals("收到了作家大大发的感谢信", ((TextView) editor.findViewById(R.id.comment_edit_title)).getText().toString());
        // The picture view is visible, so the editor received the letter's picture along with the
        // fixed title.
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.comment_edit_picture).getVisibility());
        editor.findViewById(R.id.comment_edit_send).performClick();
        // The editor finishes itself once the post is sent, so isFinishing marks that the server
        // has replied.
        waitFor("the post", editor::isFinishing);
        JSONObject post = server.data().first("comments", "title", "收到了作家大大发的感谢信");
        assertEquals(100001L, post.optLong("bid"));
        // The post's first image URL ends in the stored file's name. For example, a URL ending
        // "/abc.png" gives "abc.png", which must exist in the pictures table.
        String picture = post.getJSONArray("imgurls").getJSONObject(0).getString("url");
        assertNotNull(server.data().first("pictures", "name", picture.substring(picture.lastIndexOf('/') + 1)));

        // opened again, the letter shared to WeChat chat, with no WeChat on the phone: the user is told it failed
        cards.get(2).getRootView().performClick();
        // Idled again so the reopened dialog is committed before its share button is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((WriterThanksDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("writerThanks"))
                .getView().findViewById(R.id.rl_share_writerths).performClick();
        waitFor("the share sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> weChat = new ArrayList<>();
        // The option is found by its label text from the app's resources rather than by an id.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(weChat, app.getString(R.string.wxfriend), View.FIND_VIEWS_WITH_TEXT);
        weChat.get(0).performClick();
        // The failure is reported through a toast, and its text is read from ShadowToast.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writerPostsWithoutASenderOrItsTitleShowWithoutABadge() throws Exception {
        // Uses its own user id, so the first test's messages do not appear in this list.
        StubServer server = StubServer.start();
        signIn("2263");
        long now = System.currentTimeMillis();
        // The first post has no sender at all.
        server.data().insert("messages", new JSONObject().put("uid", "2263").put("mid", 911).put("ctime", now)
                .put("type", "writerDynamic").put("data", new JSONObject().put("bname", "山河旧梦").put("reply", "今晚加更")));
        // The second post has a sender with a nickname but no title field.
        server.data().insert("messages", new JSONObject().put("uid", "2263").put("mid", 912).put("ctime", now - 1000)
                .put("type", "writerDynamic").put("data", new JSONObject().put("bname", "山河旧梦").put("reply", "明天休息")
                        .put("sender", new JSONObject().put("nickname", "林川"))));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/client/messagelist"));
        // ShownCards.open builds the screen from the intent and returns its first two cards,
        // newest first.
        List<BaseCard> cards = ShownCards.open(shadowOf(from).getNextStartedActivity(), 2);
        String[] replies = {"今晚加更", "明天休息"};
        for (int i = 0; i < 2; i++) {
            View card = cards.get(i).getRootView();
            assertEquals(replies[i], ((TextView) card.findViewById(R.id.tv_content_writer_dynamic)).getText().toString());
            // Both cards hide the author badge, whether the sender is missing entirely or only
            // lacks a title.
            assertEquals(View.GONE, card.findViewById(R.id.iv_author_writer_dynamic).getVisibility());
        }
        // A sender's nickname still shows without the title, so the badge depends on the title
        // alone.
        assertEquals("林川", ((TextView) cards.get(1).getRootView().findViewById(R.id.tv_nickname_writer_dynamic)).getText().toString());
    }

    /** A reward in the world news opens the reward's comment in its detail. */
    @Test
    public void aWorldNewsRewardOpensItsComment() throws Exception {
        StubServer server = StubServer.start();
        // World news goes into its own table, and no user is signed in. The reward names the
        // comment c931 and the book 100001 that the detail needs.
        server.data().insert("worldNews", new JSONObject().put("mid", 931).put("ctime", System.currentTimeMillis())
                .put("bname", "山河旧梦").put("bid", 100001L).put("cid", "c931").put("nick", "读者一号").put("num", 500));
        server.data().insert("comments", new JSONObject().put("commentid", "c931").put("bid", 100001L).put("uid", "1001")
                .put("content", "打赏一下，盼更新。").put("agree", 0).put("time", System.currentTimeMillis()));
        // The finally block removes both rows even when an assertion fails, because other tests
        // count the comments on their books.
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/worldnews/list"));
            NativeBookStoreTwoLevelActivity screen = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            BaseCard news = ShownCards.of(screen, 1).get(0);
            news.getRootView().performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            // The detail is reached through extras on the started intent: the page name, the
            // comment id and the book id must all come from the news row.
            assertEquals("pn_comment_detail", opened.getStringExtra("KEY_JUMP_PAGENAME"));
            assertEquals("c931", opened.getStringExtra("COMMENT_ID"));
            assertEquals(100001L, opened.getLongExtra("URL_BUILD_PERE_BOOK_ID", 0));
            // Opening that intent must show the stored comment's content as its first card.
            BaseCard comment = ShownCards.open(opened, 1).get(0);
            assertEquals("打赏一下，盼更新。",
                    ((TextView) comment.getRootView().findViewById(R.id.tv_desc_prize_event)).getText().toString());
        } finally {
            server.data().delete("worldNews", "mid", 931);
            // the find page and the fans clubs count the comments on the book
            server.data().delete("comments", "commentid", "c931");
        }
    }
}
