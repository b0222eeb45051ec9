/*
 * Publishes a paragraph comment through ParagraphCommentManager, waits for its add callback, then
 * opens ParagraphCommentPopupWindow for the same book, chapter and end offset. It checks that the
 * popup lists the posted comment first, with the same content and id. The Bundle keys and the
 * popup's constructor arguments must name the same paragraph, or the popup would load a different
 * one.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.view;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.reader.SignIn;
import com.qq.reader.module.readpage.business.paragraphcomment.callback.CommentAddCallback;
import com.qq.reader.module.readpage.business.paragraphcomment.card.ParagraphCommentCard;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** A comment posted on a paragraph shows in that paragraph's comment popup. */
@RunWith(RobolectricTestRunner.class)
public class ParagraphCommentPopupWindowTest {

    @Test
    public void postedCommentShowsInThePopupList() throws Exception {
        // A signed-in user is needed for publish to succeed.
        SignIn.signIn("2148");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        // The anchor is given a real parent and size so the popup has something laid out to attach
        // to.
        FrameLayout root = new FrameLayout(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(200, 40));
        activity.setContentView(root);

        // The paragraph is named by book id 100003, chapter 1 and end offset 7; the popup below
        // uses the same three values.
        Bundle paragraph = new Bundle();
        paragraph.putLong("bookrealid", 100003L);
        paragraph.putInt("cid", 1);
        paragraph.putInt("end_offset", 7);
        // The callback can run off the test thread, so the result goes through an AtomicReference.
        // onAddFailed is left empty, so a failure shows up only as the wait below timing out.
        final AtomicReference<ParagraphComment> posted = new AtomicReference<>();
        ParagraphCommentManager editor = new ParagraphCommentManager(activity);
        editor.setCommentAddCallback(new CommentAddCallback() {
            public void onAddSuccess(ParagraphComment comment) {
                posted.set(comment);
            }

            public void onAddFailed() {
            }
        });
        editor.publish("这一段写得好", paragraph);
        waitFor(() -> posted.get() != null);

        // The arguments 100003L, 1 and 7 repeat the book, chapter and end offset from the Bundle.
        ParagraphCommentPopupWindow popup = new ParagraphCommentPopupWindow(activity, anchor, 100003L, 0L, 1, 7, false);
        // updateArrow is what starts the popup's load here.
        popup.updateArrow();
        // Waits for both loaded cards and a visible list, because the list can turn visible only
        // after the cards arrive.
        waitFor(() -> !popup.commentPage.getCardList().isEmpty() && popup.listView.getVisibility() == View.VISIBLE);
        ParagraphCommentCard card = (ParagraphCommentCard) popup.commentPage.getCardList().get(0);
        assertEquals("这一段写得好", card.getData().replyContent);
        // The card's id must equal the one the server returned on publish, so it is the same
        // comment, not just one with the same text.
        assertEquals(posted.get().id, card.getData().id);
        assertEquals(View.VISIBLE, popup.listView.getVisibility());
    }
}
