/*
 * Robolectric tests that open the reader on books served by the stub server and drive it the way a
 * user would. They cover the tool menu's reward item, the reply screen offered after a reward, the
 * red packet icon, the author's words after a chapter, and when world news shows as a toast.
 * Started activities are taken from the shadow's queue, skipping any others until the wanted class
 * appears, and are then built by hand from that intent. The two news tests share a helper that
 * hands the manager a news item and opens a reader. They then move lastShowTime and the main
 * looper's clock to cross the ten-minute gap.
 */
package com.qq.reader.activity;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.emotion.ReplyView;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.worldnews.controller.WorldNewsManager;
import com.qq.reader.module.worldnews.model.WorldNewsModel;
import com.qq.reader.stubserver.StubServer;
import com.qq.reader.view.votedialogfragment.VoteChooseTabActivity;
import com.qq.reader.view.votedialogfragment.VoteRewardFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The reader's extras reached from its menus and pages, and the world news shown over it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderExtrasTest {
    @Test
    public void theToolBarsRewardItemOpensTheVoteScreenForTheBook() throws Exception {
        StubServer.start();
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true)
                .putExtra("com.qq.reader.OnlineTag", new OnlineTag("100002", "星海归途", 0L));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        ReaderPageActivityTest.pageText(a);
        a.showMenus();
        ReaderScreen.inDialogs(a.getString(R.string.readview_tool_reward)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Other screens can start before the vote screen, so the queue is read until the
        // VoteChooseTabActivity intent turns up; if it never does, started ends null and the
        // assertions below fail.
        Intent started = shadowOf(a).getNextStartedActivity();
        while (started != null && !VoteChooseTabActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(a).getNextStartedActivity();
        }
        // The long bid 100002 comes from the OnlineTag's string id "100002".
        assertEquals(100002L, started.getLongExtra("bid", 0));
        assertEquals(3, started.getIntExtra("type", 0));
    }

    /** The reward's thanks offers a reply; typed on a reply screen made again on rotation, it reaches the server. */
    @Test
    public void aRewardsReplySentFromAReplyScreenMadeAgainOnRotationIsPosted() throws Exception {
        ReaderOnlineBookTest.serverBook(920731L, "赏后留言", 2, 0, 0);
        // The user is stored with a balance before signing in as the same uid, so the reward paid
        // below has something to draw on.
        StubServer.start().data().insert("users", new JSONObject().put("uid", "2731").put("nick", "赏客").put("balance", 100000));
        signIn("2731");
        ReaderPageActivity a = ReaderOnlineBookTest.open(920731L, "赏后留言").get();
        ReaderPageActivityTest.pageText(a);
        a.showMenus();
        ReaderScreen.inDialogs(a.getString(R.string.readview_tool_reward)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        while (!VoteChooseTabActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(a).getNextStartedActivity();
        }
        // visible() attaches the window, so the reward tab's list lays out and binds the holders
        // that the wait below looks for.
        VoteChooseTabActivity vote = Robolectric.buildActivity(VoteChooseTabActivity.class, started).setup().visible().get();
        View tab = vote.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VoteRewardFragment).findFirst().get().getView();
        RecyclerView options = tab.findViewById(R.id.recyclerview_vote_detail);
        waitFor("the reward options", () -> options.findViewHolderForAdapterPosition(0) != null);
        // Chooses the first reward option and then submits it; the thanks dialog appears over the
        // reader only after the server answers.
        options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_icon_recycleritem_points).performClick();
        tab.findViewById(R.id.tv_submit).performClick();
        waitFor("the thanks", () -> ReaderScreen.inDialogs(a.getString(R.string.vote_reward_reply)) != null);
        ReaderScreen.inDialogs(a.getString(R.string.vote_reward_reply)).performClick();
        // The reply screen is built from the intent the vote screen started and recreated at once,
        // so the text goes into the ReplyView of the new instance, as after a rotation.
        ActivityController<ReplyActivity> reply = Robolectric.buildActivity(ReplyActivity.class,
                shadowOf(vote).getNextStartedActivity()).setup();
        reply.recreate();
        ReplyView replyView = reply.get().findViewById(R.id.view_reply);
        ReaderScreen.find(replyView, EditText.class, e -> true).setText("谢谢作者");
        ReaderScreen.find(replyView, "发送").performClick();
        waitFor("the posted reply", () -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stub server's comment store is read back to check that the typed reply was stored
        // exactly once.
        assertEquals(1, StubServer.start().data().find("comments", c -> "谢谢作者".equals(c.optString("content"))).size());
    }

    @Test
    public void aChapterTheListNamesWithARedPacketShowsTheRedPacketIcon() throws Exception {
        StubServer.start();
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true)
                .putExtra("com.qq.reader.OnlineTag", new OnlineTag("100001", "山河旧梦", 0L));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        View icon = a.findViewById(R.id.red_package);
        waitFor("the red packet icon", () -> icon.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theAuthorsWordsAfterAChapterShowAndATapOnTheAuthorsHeadOpensTheAuthorsPage() throws Exception {
        StubServer.start();
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true)
                .putExtra("com.qq.reader.OnlineTag", new OnlineTag("100001", "山河旧梦", 0L));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        ReaderScreen.await(a, "谢谢读到这里，下一章见。");
        // The author's head stands just left of the author's name.
        android.graphics.RectF name = ReaderScreen.texts(a).get("林川");
        // The tap lands 18 dp (18 times the density, in pixels) left of the name's left edge,
        // where the head is drawn, and centerY keeps it on the name's line.
        ReaderScreen.tap(a, name.left - 18 * a.getResources().getDisplayMetrics().density, name.centerY());
        shadowOf(Looper.getMainLooper()).idle();
        // The author's page (the author's centre) opens with the author's id.
        android.content.Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals("pn_user_center", opened.getStringExtra("KEY_JUMP_PAGENAME"));
        assertEquals("1003", opened.getStringExtra("authorId"));
    }

    @Test
    public void aRewardsWorldNewsWithinTenMinutesOfTheLastShowsOverTheReaderFiveMinutesAfterItOpens() throws Exception {
        WorldNewsManager manager = WorldNewsManager.getInstance();
        String shown = aReaderWaitsWithANewsAMinuteAfterTheLastShow(manager);
        // Straight after the reader opens, with the last show a minute back, the news has not
        // shown yet.
        assertNotEquals(shown, ShadowToast.getTextOfLatestToast());
        // Moving the last show 11 minutes back clears the ten-minute gap, so the waiting news
        // shows once five minutes of looper time pass.
        manager.lastShowTime = System.currentTimeMillis() - 11 * 60_000L;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(shown, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDelayedWorldNewsThatComesWithinTenMinutesOfTheLastShowWaitsForTheirEnd() throws Exception {
        WorldNewsManager manager = WorldNewsManager.getInstance();
        String shown = aReaderWaitsWithANewsAMinuteAfterTheLastShow(manager);
        // five minutes on, the last show is six minutes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNotEquals(shown, ShadowToast.getTextOfLatestToast());
        // the manager reads the wall clock, which stands still here: the ten minutes are moved past
        manager.lastShowTime -= 10 * 60_000L;
        // Once the gap is crossed, ten more looper minutes let the held news come round again and
        // show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(shown, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets the last show a minute back and hands the manager a news item stamped with the current
     * time. It then opens a reader on a served book and waits for its text. Returns the toast text
     * the news should produce.
     */
    private static String aReaderWaitsWithANewsAMinuteAfterTheLastShow(WorldNewsManager manager) throws Exception {
        StubServer.start();
        manager.lastShowTime = System.currentTimeMillis() - 60_000L;
        WorldNewsModel news = new WorldNewsModel();
        // nanoTime gives each call its own bill number, so the news of one test differs from any
        // news handed over earlier.
        news.setBillno("b" + System.nanoTime());
        news.setCtime(System.currentTimeMillis());
        news.setNick("书虫");
        news.setBname("山河旧梦");
        news.setNum(500000);
        manager.onModelReceived(news);
        ActivityController<ReaderPageActivity> c = ReaderOnlineBookTest.open(100001L, "山河旧梦");
        ReaderPageActivityTest.pageText(c.get());
        // back from another screen: this reader, not one an earlier test left open, is the one that waits
        c.pause();
        shadowOf(Looper.getMainLooper()).idle();
        c.resume();
        // The expected toast joins the nick, the book name in title marks and the amount set
        // above.
        return "书虫打赏《山河旧梦》500000书币";
    }
}
