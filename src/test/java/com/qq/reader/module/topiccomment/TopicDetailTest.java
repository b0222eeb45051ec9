/*
 * Drives the topic detail screen, opened through JumpUtil.getTopicDetailIntent, against a
 * StubServer: first load, a post written in CommentEditActivity, a reload and sharing. Each test
 * stores the page fragment in the fragment field before calling any helper. shown() reads the list
 * rows between headers and footers, and posts() reads TopicCommentBookClubCard contents, marking
 * cards with an empty mId as "fake:". requests() counts recorded calls to a path. Together they
 * let a test tell a placeholder from the server's copy and a reload from the first load.
 */
package com.qq.reader.module.topiccomment;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.CommentEditActivity;
import com.qq.reader.activity.ReaderScreen;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.topiccomment.card.TopicCommentBookClubCard;
import com.qq.reader.module.topiccomment.card.TopicCommentHeaderCard;
import com.qq.reader.module.topiccomment.fragment.NativeFragmentOfTopicDetail;
import com.qq.reader.stubserver.StubRequest;
import com.qq.reader.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The topic detail screen against the backend stand-in: its cards, and a post written in the editor that 写帖 opens. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {
    /**
     * Set by each test right after setup; shown and posts read it.
     */
    private NativeFragmentOfTopicDetail fragment;

    /** The cards the list shows. */
    private List<Object> shown() {
        // Skips header and footer views; the adapter check runs on every pass, so the result is
        // empty until the list has an adapter.
        ListView list = (ListView) fragment.getView().findViewById(R.id.list_layout);
        List<Object> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.add(list.getItemAtPosition(i));
        }
        return out;
    }

    private int requests(StubServer server, String path) {
        int n = 0;
        for (StubRequest r : server.requests()) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /**
     * Keeps card-list order, and prefixes "fake:" to cards whose mId is empty, meaning the server
     * has not yet returned that post.
     */
    private List<String> posts() {
        List<String> out = new ArrayList<>();
        for (BaseCard c : fragment.mHoldPage.getCardList()) {
            if (c instanceof TopicCommentBookClubCard) {
                TopicCommentBookClubCard card = (TopicCommentBookClubCard) c;
                out.add((card.mId.isEmpty() ? "fake:" : "") + card.mContent);
            }
        }
        return out;
    }

    @Test
    public void theTopicLoadsItsCardsAndASentPostTakesItsPlaceholdersPlace() throws Exception {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        signIn("1001");
        // Opens topic "501" by name; the header title and the addComment request are checked
        // against these values below.
        Intent intent = JumpUtil.getTopicDetailIntent(app, "你最难忘的结局", "501", 2);
        ActivityController<NativeBookStoreTwoLevelActivity> screen =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup();
        fragment = (NativeFragmentOfTopicDetail) screen.get().getPageFragment();
        waitFor(() -> fragment.getView().findViewById(R.id.topic_submit).getVisibility() == View.VISIBLE
                && !shown().isEmpty());

        // The header card comes first, followed by the two posts the server already holds for this
        // topic, in card-list order.
        assertTrue(fragment.mHoldPage.getCardList().get(0) instanceof TopicCommentHeaderCard);
        List<String> expected = new ArrayList<>();
        expected.add("星海归途最后一章太好哭了。");
        expected.add("山河旧梦的结尾，我看了三遍。");
        assertEquals(expected, posts());
        View root = fragment.getView();
        assertEquals("#你最难忘的结局#", ((TextView) root.findViewById(R.id.profile_header_title)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.topic_submit).getVisibility());

        // 写帖 opens the editor, which refuses a blank post and hands a written one back: the post
        // shows at once, then the server's copy takes its place
        root.findViewById(R.id.topic_submit).performClick();
        // 写帖 starts the editor for a result; Robolectric does not launch it, so the test builds
        // the editor from that intent.
        ShadowActivity.IntentForResult edit = shadowOf(screen.get()).getNextStartedActivityForResult();
        CommentEditActivity editor = Robolectric.buildActivity(CommentEditActivity.class, edit.intent).setup().get();
        // Sending with empty content leaves the editor open.
        editor.findViewById(R.id.comment_edit_send).performClick();
        assertTrue(!editor.isFinishing());
        ((EditText) editor.findViewById(R.id.comment_edit_content)).setText("我选星海归途。");
        editor.findViewById(R.id.comment_edit_send).performClick();
        // Hands the editor's result back by hand, since the activity does not receive it on its
        // own.
        shadowOf(screen.get()).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The new post shows first as a placeholder, is then replaced by the server's copy, and
        // brings the total to 3.
        assertEquals("fake:我选星海归途。", posts().get(0));
        waitFor(() -> posts().get(0).equals("我选星海归途。"));
        assertEquals(3, posts().size());
        assertEquals("501", server.lastRequest("/topic/addComment").json().optString("topicId"));

        // and it is there when the topic loads again
        int loads = requests(server, "/topic/detail");
        // Holds the first shown row so the wait can tell when the list has been rebuilt: a new
        // detail request, rows present, and that old row object gone.
        Object header = shown().get(0);
        fragment.onUpdate();
        waitFor(() -> requests(server, "/topic/detail") > loads && !shown().isEmpty() && !shown().contains(header));
        assertEquals(3, posts().size());
        assertEquals("我选星海归途。", posts().get(0));
        screen.pause().stop().destroy();
    }

    @Test
    public void theShareButtonShowsOnceTheTopicHasLoadedAndSharesTheTopicsPage() throws Exception {
        StubServer.start();
        Intent intent = JumpUtil.getTopicDetailIntent(RuntimeEnvironment.getApplication(), "你最难忘的结局", "501", 2);
        ActivityController<NativeBookStoreTwoLevelActivity> screen =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup();
        fragment = (NativeFragmentOfTopicDetail) screen.get().getPageFragment();
        waitFor(() -> fragment.getView().findViewById(R.id.topic_submit).getVisibility() == View.VISIBLE
                && !shown().isEmpty());

        // Visible only once the topic has loaded, which the wait above ensures.
        View share = fragment.getView().findViewById(R.id.profile_header_right_collect);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The share dialog's item labelled with R.string.more starts the share.
        ReaderScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.get().getString(R.string.more)).performClick();
        ShadowActivity shown = shadowOf(screen.get());
        Intent[] sheet = new Intent[1];
        // The array lets the lambda store the started intent while it checks for it.
        waitFor("the share sheet", () -> (sheet[0] = shown.getNextStartedActivity()) != null);
        // The started intent wraps the share intent in EXTRA_INTENT, as Intent.createChooser does;
        // the shared text sits inside it.
        String text = sheet[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("topicShare.html?topicId=501"));
        screen.pause().stop().destroy();
    }
}
