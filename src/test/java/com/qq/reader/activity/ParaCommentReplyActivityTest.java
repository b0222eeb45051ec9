/*
 * Drives the paragraph comment thread screen against StubServer. openThread seeds a note into
 * "notes" when its id is absent, starts the activity with that comment_id, and waits until the
 * note's text is drawn. The tests sign in as user 1002 and then either tap praise and reopen the
 * thread, or type into the ReplyView and press its send button, located by findButton. They check
 * both what the list shows (through shownReplies or the adapter) and the "paraReplies" records the
 * server stored. The server's data and routes are shared, so a seeded note is reused by later
 * calls with the same id, and a replaced route must be restored.
 */
package com.qq.reader.activity;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.ReplyView;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.module.readpage.business.paragraphcomment.model.CommentDetail;
import com.qq.reader.stubserver.NoteHandler;
import com.qq.reader.stubserver.StubServer;
import com.qq.reader.view.pullupdownlist.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The thread of one paragraph comment; a reply sent there joins the thread. */
@RunWith(RobolectricTestRunner.class)
public class ParaCommentReplyActivityTest {

    /**
     * Depth-first search of the view tree for the first Button whose text equals text; it returns
     * null when no descendant matches.
     */
    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // contentEquals compares against the CharSequence that getText returns without
            // requiring it to be a String.
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the thread of a note by user 1001 on book 100003, posted as the app posts it, once its text shows. */
    private static ParaCommentReplyActivity openThread(String id) throws Exception {
        StubServer server = StubServer.start();
        // Seeds only when absent, so opening the same id twice (as the praise test does) reuses
        // the stored record, including its changed agree count.
        if (server.data().first("notes", "paraCmtId", id) == null) {
            server.data().insert("notes", new JSONObject().put("paraCmtId", id).put("uid", "1001").put("bid", 100003)
                    .put("note", "这一段写得好").put("lineContent", "原文一句").put("pub", 1).put("agree", 0)
                    .put("replyCount", 0).put("createTime", System.currentTimeMillis()));
        }
        Intent intent = new Intent(ReaderApplication.getApplicationImp(), ParaCommentReplyActivity.class)
                .putExtra("comment_id", id);
        ParaCommentReplyActivity activity = Robolectric.buildActivity(ParaCommentReplyActivity.class, intent).setup().get();
        // setup() returns before the server's answer is applied, so waiting for the content text
        // ensures the thread has loaded before the caller interacts with it.
        waitFor(() -> {
            TextView content = activity.findViewById(R.id.tv_para_comment_content);
            return content != null && "这一段写得好".contentEquals(content.getText());
        });
        return activity;
    }

    /** The texts of the replies the thread's list shows. */
    private static List<String> shownReplies(XListView list) {
        List<String> texts = new ArrayList<>();
        // The adapter null check sits in the loop condition, so an unset adapter yields an empty
        // list; header and footer entries fail the instanceof check and are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CommentDetail.ReplyDetail) {
                texts.add(((CommentDetail.ReplyDetail) list.getAdapter().getItem(i)).getReplyContent());
            }
        }
        return texts;
    }

    @Test
    public void aPraisedNoteShowsPraisedWhenItsThreadOpensAgain() throws Exception {
        signIn("1002");
        ParaCommentReplyActivity first = openThread("p-praise");
        // The test holds the stored record itself, so the wait below observes the server updating
        // it in place.
        JSONObject note = StubServer.start().data().first("notes", "paraCmtId", "p-praise");
        first.findViewById(R.id.ll_agree).performClick();
        // agree is seeded as 0, so one praise from user 1002 must raise it to 1 on the server
        // before the thread is reopened.
        waitFor(() -> note.optInt("agree") == 1);

        // The reopened thread reads the note from the server again, so the count of 1 and the
        // pressed icon prove the praise was kept there.
        ParaCommentReplyActivity again = openThread("p-praise");
        assertEquals("1", ((TextView) again.findViewById(R.id.tv_agree_count)).getText().toString());
        assertEquals(R.drawable.bookclub_agree_press,
                shadowOf(((ImageView) again.findViewById(R.id.iv_agree_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSentReplyShowsInTheThread() throws Exception {
        StubServer server = StubServer.start();
        ReaderApplication app = ReaderApplication.getApplicationImp();
        signIn("1002");
        LoginPrefs.setNickName(app, "书虫");
        ParaCommentReplyActivity activity = openThread("p-thread");
        XListView list = activity.findViewById(R.id.lv_para_comment_and_reply);

        ReplyView replyView = activity.findViewById(R.id.rv_reply);
        replyView.setText("同感");
        findButton(replyView, "发送").performClick();

        ListAdapter adapter = list.getAdapter();
        // The adapter also counts header and footer views, so more entries than those combined
        // means at least one data row arrived.
        waitFor(() -> adapter.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        CommentDetail.ReplyDetail shown = null;
        // Keeps the last ReplyDetail in the list, which in a fresh thread is the only reply.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CommentDetail.ReplyDetail) {
                shown = (CommentDetail.ReplyDetail) adapter.getItem(i);
            }
        }
        assertEquals("同感", shown.getReplyContent());
        // Replies are stored in "paraReplies" with repedId naming the thread. Exactly one must
        // exist, and its own paraCmtId must equal the shown reply's id, which ties the row to the
        // server's record.
        List<JSONObject> stored = server.data().find("paraReplies", r -> r.optString("repedId").equals("p-thread"));
        assertEquals(1, stored.size());
        assertEquals(stored.get(0).getString("paraCmtId"), shown.getId());
    }

    @Test
    public void aReplyThatHitANetworkErrorDoesNotBlockTheNextReply() throws Exception {
        StubServer server = StubServer.start();
        signIn("1002");
        LoginPrefs.setNickName(ReaderApplication.getApplicationImp(), "书虫");
        ParaCommentReplyActivity activity = openThread("p-retry");
        XListView list = activity.findViewById(R.id.lv_para_comment_and_reply);
        ReplyView replyView = activity.findViewById(R.id.rv_reply);

        // the server is unavailable for the first reply
        server.route("/paraComment/reply", r -> new StubServer.Reply(503, "text/plain", new byte[0]));
        // The finally block re-registers NoteHandler's routes, so a failed wait does not leave the
        // shared server answering 503 to later tests.
        try {
            replyView.setText("先说一句");
            findButton(replyView, "发送").performClick();
            // Waiting for the error toast ensures the first request has finished before the normal
            // routes are restored.
            waitFor("the network error", () -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            new NoteHandler().register(server);
        }

        replyView.setText("再说一句");
        findButton(replyView, "发送").performClick();
        // The second send can show only if the failed first send did not block further sends.
        waitFor("the second reply", () -> shownReplies(list).contains("再说一句"));
        // Exactly one reply is stored for the thread: the request answered with 503 stored
        // nothing.
        assertEquals(1, server.data().find("paraReplies", r -> r.optString("repedId").equals("p-retry")).size());
    }
}
