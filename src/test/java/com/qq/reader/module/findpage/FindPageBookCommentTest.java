/*
 * Adds an author's answer with its question to the server's data, opens the find page with
 * JumpUtil.openFindPage, and builds the second-level screen from the started intent. It then polls
 * the page's XListView until one adapter item is a FindPageAuthorSayNewCard. The list is given a
 * size before that row is built and its question and answer texts are checked.
 */
package com.qq.reader.module.findpage;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.findpage.card.FindPageAuthorSayNewCard;
import com.qq.reader.module.findpage.fragment.FindPageFragment;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.stubserver.StubServer;
import com.qq.reader.view.pullupdownlist.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The find page shows an author's audio answer of the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class FindPageBookCommentTest {

    @Test
    public void authorAnswerCardShowsTheQuestion() throws Exception {
        StubServer server = StubServer.start();
        // The answer carries a title and a listen count next to the question it replies to.
        server.data().insert("findQuestions", new JSONObject()
                .put("question", new JSONObject().put("qid", "q7").put("content", "下一本写什么？"))
                .put("answer", new JSONObject().put("aid", "a7").put("title", "作者的回答").put("listenCount", 12)));
        ReaderBaseActivity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        JumpUtil.openFindPage(from, null);
        NativeBookStoreTwoLevelActivity screen = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        XListView list = (XListView) ((FindPageFragment) screen.getPageFragment()).getView().findViewById(R.id.list_layout);
        // A one-element array lets the lambda update the found index.
        int[] at = {-1};
        waitFor("the answer's card", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // The whole adapter is scanned on every poll, and each match overwrites the last,
                // so the index ends at the last matching card. Cards at positions 2 and 5 give 5.
                at[0] = list.getAdapter().getItem(i) instanceof FindPageAuthorSayNewCard ? i : at[0];
            }
            return at[0] >= 0;
        });
        // Laying the list out at 1080 by 4000 gives it a size before the row is built.
        list.layout(0, 0, 1080, 4000);
        View view = list.getAdapter().getView(at[0], null, list);
        // Both texts come from the inserted question and answer.
        assertEquals("下一本写什么？", ((TextView) view.findViewById(R.id.audio_item_ask_content)).getText().toString());
        assertEquals("作者的回答", ((TextView) view.findViewById(R.id.audio_item_answer_title)).getText().toString());
    }
}
