/*
 * Opens the comment square through URLCenter and checks its first two cards: a notice card and a
 * hot-comment card that leads with a book given nine comments. A tap on the notice must start the
 * ranking screen with rank type 1. The inserted book and comments are removed in finally, whatever
 * the result, so tests that count books or comments elsewhere see the StubServer as before.
 */
package com.qq.reader.module.sns.bookcomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.bookcomment.card.CommentSquareHotCommentCard;
import com.qq.reader.module.sns.bookcomment.card.CommentSquareVerticalAdvCard;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The comment square, opened by its URL, shows the week's notices and the hot books; a notice opens the heat ranking. */
@RunWith(RobolectricTestRunner.class)
public class CommentSquarePageTest {

    @Test
    public void squareShowsNoticesAndHotBooksAndANoticeOpensTheRanking() throws Exception {
        StubServer server = StubServer.start();
        // A new book with its own id, 100961, keeps its comments apart from those on the other
        // books.
        server.data().insert("books", new JSONObject().put("bid", 100961L).put("title", "热评之书").put("author", "甲")
                .put("channel", 2).put("chapters", new JSONArray()));
        // Nine comments give the book enough activity that the hot card is expected to list it
        // first.
        for (int i = 0; i < 9; i++) {
            server.data().insert("comments", new JSONObject().put("commentid", "sq" + i).put("bid", 100961L)
                    .put("uid", "1002").put("content", "好").put("time", System.currentTimeMillis()));
        }
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/bookclub/square"));
            List<BaseCard> cards = ShownCards.open(shadowOf(from).getNextStartedActivity(), 2);
            // Exact class equality, not instanceof, so a subclass of either card would fail.
            assertEquals(CommentSquareVerticalAdvCard.class, cards.get(0).getClass());
            assertEquals(CommentSquareHotCommentCard.class, cards.get(1).getClass());
            TextView first = (TextView) cards.get(1).getRootView().findViewById(R.id.tv_book_name);
            assertEquals("热评之书", first.getText().toString());

            cards.get(0).getRootView().performClick();
            // The started intent is read from the launching activity's shadow, not from the
            // square's own activity.
            Intent rank = shadowOf(from).getNextStartedActivity();
            assertEquals(JumpUtil.SCREEN_COMMENT_SQUARE_RANK, rank.getComponent().getClassName());
            // The ranking type is 1; the default of 0 would mean the extra was missing.
            assertEquals(1, rank.getIntExtra("URL_BUILD_PERE_RANK_TYPE", 0));
        } finally {
            // Both deletes run even when an assertion fails, since other tests count the server's
            // books and comments.
            server.data().delete("books", "bid", 100961L);
            for (int i = 0; i < 9; i++) {
                server.data().delete("comments", "commentid", "sq" + i);
            }
        }
    }
}
