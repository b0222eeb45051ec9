package com.qq.reader.module.sns.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfChapterComment;
import com.qq.reader.stubserver.StubServer;
import com.qq.reader.view.pullupdownlist.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** A chapter's comments as the reader's jump opens them: one title bar, a sent reply's time and quote. */
@RunWith(RobolectricTestRunner.class)
public class ChapterCommentReplyTest {
    private NativeFragmentOfChapterComment fragment;

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private CommonReplyCard card(String text) {
        for (BaseCard c : fragment.mHoldPage.getCardList()) {
            if (c instanceof CommonReplyCard && text.equals(((CommonReplyCard) c).getCommentItem().content)) {
                return (CommonReplyCard) c;
            }
        }
        return null;
    }

    /** Sends text from the open reply box and returns the server's card's row once it shows. */
    private View send(String text) throws Exception {
        View box = fragment.getView().findViewById(R.id.reply_layout);
        find(box, EditText.class, null).setText(text);
        find(box, Button.class, "发送").performClick();
        waitFor(() -> card(text) != null && !card(text).isFakeCard());
        return row(card(text));
    }

    private View row(CommonReplyCard card) throws Exception {
        XListView list = fragment.getView().findViewById(R.id.list_layout);
        waitFor(() -> position(list.getAdapter(), card) >= 0);
        return list.getAdapter().getView(position(list.getAdapter(), card), null, list);
    }

    private static int position(ListAdapter adapter, Object card) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == card) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aSentReplyShowsItsTimeAndAReplyToItQuotesItPlainly() throws Exception {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        server.data().insert("users", new JSONObject().put("uid", "2029").put("nick", "书虫").put("icon", ""));
        server.data().insert("replies", new JSONObject().put("replyid", "r92801").put("commentid", "ch928")
                .put("bid", "100001").put("uid", "2029").put("content", "甲").put("replyto", "").put("agree", 0)
                .put("time", System.currentTimeMillis() - 3_600_000L));
        LoginPrefs.setLoginType(app, 50);
        LoginPrefs.setYwKey(app, "key");
        LoginPrefs.setYwGuid(app, "2028");
        NativeBookStoreTwoLevelActivity from = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class).get();
        JumpUtil.openChapterComment(from, 100001L, "山河旧梦", 1, 928L, 0, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<NativeBookStoreTwoLevelActivity> controller =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup();
        NativeBookStoreTwoLevelActivity screen = controller.get();
        fragment = (NativeFragmentOfChapterComment) screen.getPageFragment();
        waitFor(() -> fragment.mHoldPage != null && card("甲") != null);
        assertFalse(screen.findViewById(R.id.two_level_title_bar).isShown());

        // a reply to 甲 (which answered no one) shows its time, and quotes 甲 as "name：text"
        row(card("甲")).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.linearmenu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (find(item, TextView.class, "回复") != null) {
                menu.performItemClick(item, i, menu.getAdapter().getItemId(i));
            }
        }
        View sent = send("乙");
        String time = ((TextView) sent.findViewById(R.id.tv_reply_index_and_time)).getText().toString();
        assertFalse(time, time.startsWith("1970"));
        fragment.onUpdate();
        waitFor(() -> card("乙") != null && card("乙").getCommentItem().isReply == 1);
        assertEquals("书虫：甲", ((TextView) row(card("乙")).findViewById(R.id.tv_reply_reply_content)).getText().toString());
        controller.pause().stop().destroy();
    }
}
