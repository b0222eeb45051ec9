/*
 * Checks the daily sign-in task on the fans-task page of book BID, opened through its URL. The
 * test finds the sign-in card among the shown cards and taps its action. It then checks the
 * button's finished state, the fans value stored on the server and a reload of the task page. A
 * second tap has to be refused with a toast and leave the value unchanged.
 */
package com.qq.reader.module.sns.fansclub;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.module.sns.fansclub.cards.FansTaskItemCard;
import com.qq.reader.stubserver.StubRequest;
import com.qq.reader.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A fans-club sign-in task: the tap reaches the server, the card and the page hear of it, a second sign-in is refused. */
@RunWith(RobolectricTestRunner.class)
public class FansTaskTest {
    /**
     * The book id is used only by this test, so the fans value read back belongs to this club
     * alone.
     */
    private static final long BID = 100081L;

    /** The user's fans value in the club of the book the page is for. */
    private static long fansValue(StubServer server) {
        // get(0) throws when the server holds no fans value for user 1001 in this book.
        return server.data().find("fansValues", v -> "1001".equals(v.optString("uid")) && v.optLong("bid") == BID)
                .get(0).optLong("value");
    }

    @Test
    public void signingInReachesTheServerOnceADay() throws Exception {
        StubServer server = StubServer.start();
        signIn("1001");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/fansclub/task?bid=" + BID));
        NativeBookstoreFansClubActivity screen = Robolectric.buildActivity(NativeBookstoreFansClubActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        BaseCard card = null;
        // Only task item cards are inspected. If several cards read "每日签到", the last one wins,
        // because non-matches keep the earlier card.
        for (BaseCard c : ShownCards.of(screen, 1)) {
            TextView name = c instanceof FansTaskItemCard ? c.getRootView().findViewById(R.id.task_name) : null;
            card = name != null && "每日签到".equals(name.getText().toString()) ? c : card;
        }
        TextView button = card.getRootView().findViewById(R.id.task_action);
        // The last task-page request is taken before the tap, so a reload shows up later as a
        // different request object.
        StubRequest loaded = server.lastRequest("/fans/task/page");
        button.performClick();
        waitFor(() -> "已完成".equals(button.getText().toString()));
        assertFalse(button.isEnabled());
        // A fans value of 10 after one sign-in is the state the second tap must leave unchanged.
        assertEquals(10, fansValue(server));
        // the page hears of it and loads again
        waitFor(() -> server.lastRequest("/fans/task/page") != loaded);

        // the card stays tappable; the server refuses a second sign-in the same day
        card.getRootView().performClick();
        // This time the tap is on the card's root view, not on the disabled button.
        waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, fansValue(server));
    }
}
