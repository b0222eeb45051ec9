package com.qq.reader.module.findpage;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.findpage.card.FindPageAuthorSayNewCard;
import com.qq.reader.module.findpage.card.FindPageBookCommentCard;
import com.qq.reader.module.findpage.data.FindPageCardDbHelper;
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
import org.robolectric.RuntimeEnvironment;

/**
 * The find page shows a comment of the stand-in's data as a book-comment card (its "赞" reaches
 * the server and the cached card keeps the new count) and an author's audio answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPageBookCommentTest {

    private static XListView openFindPage() {
        ReaderBaseActivity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        JumpUtil.openFindPage(from, null);
        NativeBookStoreTwoLevelActivity screen = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        return (XListView) ((FindPageFragment) screen.getPageFragment()).getView().findViewById(R.id.list_layout);
    }

    /** The list position of the card of the type whose id is cardId, once the page shows it. */
    private static int waitForCard(XListView list, Class<?> type, String cardId) throws Exception {
        int[] at = {-1};
        waitFor("the card", () -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (type.isInstance(item) && (type != FindPageBookCommentCard.class
                        || cardId.equals(((FindPageBookCommentCard) item).getCommentId()))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.layout(0, 0, 1080, 4000);
        return at[0];
    }

    @Test
    public void authorAnswerCardShowsTheQuestion() throws Exception {
        StubServer server = StubServer.start();
        server.data().insert("findQuestions", new JSONObject()
                .put("question", new JSONObject().put("qid", "q7").put("content", "下一本写什么？"))
                .put("answer", new JSONObject().put("aid", "a7").put("title", "作者的回答").put("listenCount", 12)));
        XListView list = openFindPage();
        int position = waitForCard(list, FindPageAuthorSayNewCard.class, null);
        View view = list.getAdapter().getView(position, null, list);
        assertEquals("下一本写什么？", ((TextView) view.findViewById(R.id.audio_item_ask_content)).getText().toString());
        assertEquals("作者的回答", ((TextView) view.findViewById(R.id.audio_item_answer_title)).getText().toString());
    }

    @Test
    public void commentCardShowsAndItsLikeIsKept() throws Exception {
        StubServer server = StubServer.start();
        JSONObject comment = server.data().insert("comments", new JSONObject().put("commentid", "c" + server.data().nextId())
                .put("bid", 100003L).put("uid", "1002").put("title", "茶香满纸").put("content", "读完想去喝茶。")
                .put("agree", 0).put("time", System.currentTimeMillis()));
        Context app = RuntimeEnvironment.getApplication();
        LoginPrefs.setLoginType(app, 50);
        LoginPrefs.setYwKey(app, "key");
        LoginPrefs.setYwGuid(app, "1001");
        XListView list = openFindPage();
        int position = waitForCard(list, FindPageBookCommentCard.class, comment.optString("commentid"));
        FindPageBookCommentCard card = (FindPageBookCommentCard) list.getAdapter().getItem(position);
        View view = list.getAdapter().getView(position, null, list);
        assertEquals("茶香满纸", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("书虫", ((TextView) view.findViewById(R.id.username)).getText().toString());
        assertEquals("竹林茶话", ((TextView) view.findViewById(R.id.tv_book_name)).getText().toString());

        view.findViewById(R.id.agree_clicklayout).performClick();
        assertEquals("1", ((TextView) view.findViewById(R.id.agree)).getText().toString());
        String[] cached = {""};
        waitFor("the like", () -> {
            for (FindPageCardDbHelper.CardRow row : FindPageCardDbHelper.getInstance().queryCards("0", 50)) {
                if (row.id.equals(card.getCardDBId())) {
                    cached[0] = row.json;
                }
            }
            return comment.optInt("agree") == 1 && cached[0].contains("\"agree\":1");
        });
        // the cached row keeps its form ({cardName, data}), so the page reads it back as the card
        JSONObject data = new JSONObject(cached[0]).getJSONObject("data");
        assertEquals(comment.optString("commentid"), data.getString("commentid"));
        assertEquals(0, data.getInt("agreestatus"));
    }
}
