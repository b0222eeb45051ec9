/*
 * Opens an author's audio Q&A page by URL and checks its cards. open waits until the fragment
 * holds an exact number of cards. The test seeds an author user and one answered question, then
 * checks the author page, the entrance card's tap, a single question's page, and an author with no
 * answers. The finally block removes the seeded question rows.
 */
package com.qq.reader.module.sns.question;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.rn.RnRouteParams;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.sns.question.card.AudioTitleCard;
import com.qq.reader.module.sns.question.card.AuthorSayNewCard;
import com.qq.reader.module.sns.question.card.EmptyCardOfAuthorQA;
import com.qq.reader.module.sns.question.card.FamousAuthorSayEntranceCard;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** An author's audio Q&A page, opened by its URL: the author as its head, then its cards. */
@RunWith(RobolectricTestRunner.class)
public class AudioQuestionPageTest {

    /**
     * The activity's current fragment is read again on every poll, because it may not exist when
     * the screen is first built.
     */
    private static NativeCommonFragment open(String url, int count) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, url));
        Intent intent = shadowOf(from).getNextStartedActivity();
        NativeBookStoreTwoLevelActivity screen =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
        waitFor("the questions", () -> {
            NativeCommonFragment f = (NativeCommonFragment) screen.getCurrentFragment();
            // The card count has to be exact, and the first card's view has to be built, before
            // the fragment is returned.
            return f != null && f.mHoldPage != null && f.mHoldPage.getCardList().size() == count
                    && f.mHoldPage.getCardList().get(0).getRootView() != null;
        });
        return (NativeCommonFragment) screen.getCurrentFragment();
    }

    @Test
    public void theAuthorsAnswersShowUnderTheAuthorAndAnAuthorWithoutAnyShowsTheEmptyCard() throws Exception {
        StubServer server = StubServer.start();
        // nextId gives an author id that no other data uses, for both the user row and the
        // question row.
        long authorId = server.data().nextId();
        server.data().insert("users", new JSONObject().put("uid", String.valueOf(authorId)).put("nick", "白桥").put("icon", ""));
        server.data().insert("findQuestions", new JSONObject().put("authorId", authorId)
                .put("question", new JSONObject().put("qid", "q" + authorId).put("content", "怎么开始写作？").put("nickName", "读者"))
                .put("answer", new JSONObject().put("aid", "a" + authorId).put("title", "先写").put("listenCount", 12)));
        try {
            NativeCommonFragment fragment = open("uniteqqreader://nativepage/question/audio?authorId=" + authorId, 3);
            List<BaseCard> cards = fragment.mHoldPage.getCardList();
            // Expected order: the title card, then the famous-authors entrance, then the author's
            // answer.
            assertTrue(cards.get(0) instanceof AudioTitleCard);
            assertTrue(cards.get(1) instanceof FamousAuthorSayEntranceCard);
            assertTrue(cards.get(2) instanceof AuthorSayNewCard);
            View head = fragment.getView().findViewById(R.id.author_name);
            assertEquals("白桥", ((TextView) head).getText().toString());

            // the entrance, with no link from the server, opens the famous authors' page (the RN page QRAuthorSay)
            cards.get(1).getRootView().findViewById(R.id.content_layout).performClick();
            // The entrance card starts a React Native route. Its route_params extra is read as
            // RnRouteParams.
            Intent rn = shadowOf(fragment.getActivity()).getNextStartedActivity();
            assertEquals("QRAuthorSay", ((RnRouteParams) rn.getParcelableExtra("route_params")).name);

            // one question's page heads its title with the detail title card
            cards = open("uniteqqreader://nativepage/question/audio?qid=q" + authorId, 3).mHoldPage.getCardList();
            // The question page's title is the author's nick followed by the "的语音问答" suffix, so
            // "白桥" gives "白桥的语音问答".
            assertEquals("白桥的语音问答", ((CardTitle) cards.get(0).getRootView()).getCardTitle());

            // A fresh nextId is an author with no user or question rows, so the third card has to
            // be the empty-state card.
            cards = open("uniteqqreader://nativepage/question/audio?authorId=" + server.data().nextId(), 3).mHoldPage.getCardList();
            assertTrue(cards.get(2) instanceof EmptyCardOfAuthorQA);
        } finally {
            // the find page shows every answer of the table
            server.data().delete("findQuestions", "authorId", authorId);
        }
    }
}
