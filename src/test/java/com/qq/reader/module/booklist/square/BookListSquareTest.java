package com.qq.reader.module.booklist.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The square, opened from the main screen, shows the server's book lists in its tabs. */
@RunWith(RobolectricTestRunner.class)
public class BookListSquareTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void squareShowsTheServersLists() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_book_list_square).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeBookListSquareActivity.class.getName(), open.getComponent().getClassName());
        NativeBookListSquareActivity square = Robolectric.buildActivity(NativeBookListSquareActivity.class, open)
                .setup().get();
        waitFor("the first tab's lists", () -> square.getCurrentFragment() != null
                && ((NativeCommonFragment) square.getCurrentFragment()).mHoldPage != null
                && !((NativeCommonFragment) square.getCurrentFragment()).mHoldPage.getCardList().isEmpty());
        List<String> titles = new ArrayList<>();
        for (BaseCard card : ((NativeCommonFragment) square.getCurrentFragment()).mHoldPage.getCardList()) {
            titles.add(((BookListSquareCommonCard) card).getBookList().getTitle());
        }
        assertTrue(titles.toString(), titles.contains("江南书单"));
        // the page's load hook reports the load
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RDM")) {
            reported |= item.msg.startsWith("event_book_list_square success=true");
        }
        assertTrue(reported);
    }
}
