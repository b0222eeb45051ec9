package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.stubserver.StubData;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.Predicate;

/** A server book's paid chapter: the reader shows the pay page, and buying it takes the user's balance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPayPageTest {
    private static BookCore settle(ReaderPageActivity a, Predicate<BookCore> done) throws Exception {
        BookCore core = a.pageSwitcher.getBookCore();
        for (int i = 0; i < 400 && !done.test(core); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            core = a.pageSwitcher.getBookCore();
        }
        return core;
    }

    private static String text(BookCore core) {
        return core == null || core.getPageText() == null ? "" : core.getPageText();
    }

    /** Makes user uid (no balance), signs it in, opens the stand-in's book 100002 and turns from its free chapter 1 to paid chapter 2. */
    private static ReaderPageActivity turnToPaidChapter(String uid) throws Exception {
        StubData data = StubServer.start().data();
        synchronized (data) {
            if (data.user(uid) == null) {
                data.insert("users", new JSONObject().put("uid", uid).put("nick", "读者" + uid).put("icon", "")
                        .put("monthTicket", 0).put("recTicket", 0).put("balance", 0));
            }
        }
        LoginPrefs.setLoginType(ReaderApplication.getApplicationImp(), 50);
        LoginPrefs.setYwKey(ReaderApplication.getApplicationImp(), "key");
        LoginPrefs.setYwGuid(ReaderApplication.getApplicationImp(), uid);
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true)
                .putExtra("com.qq.reader.OnlineTag", new OnlineTag("100002", "星海归途", 0L));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        assertTrue(text(settle(a, c -> text(c).contains("第1章的正文"))).contains("星海归途，第1章的正文"));
        a.pageSwitcher.nextPage();
        BookCore core = settle(a, c -> c.getPayPageKind() != 0);
        assertEquals(1009, core.getPageType());
        assertEquals(4, core.getPayPageKind());
        return a;
    }

    /** Draws the pay page as the screen does and taps the middle of its button. */
    private static void tapPayButton(ReaderPageActivity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ReaderTextPageView page = a.pageSwitcher.getTopPage();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect b = page.getPayButton();
        assertFalse(b.isEmpty());
        long t = SystemClock.uptimeMillis();
        a.pageSwitcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, b.centerX(), b.centerY(), 0));
        a.pageSwitcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, b.centerX(), b.centerY(), 0));
    }

    @Test
    public void aPaidChapterShowsThePayPageAndBuyingItWithNoBalanceIsRefused() throws Exception {
        ReaderPageActivity a = turnToPaidChapter("2110");
        PayPageManager pay = a.pageSwitcher.getBookCore().getPayPageManager();
        tapPayButton(a);
        BookCore core = settle(a, c -> "余额不足".equals(pay.getPayInfo().getReadOnlineResult() == null ? null
                : pay.getPayInfo().getReadOnlineResult().getMessage()));
        assertEquals("余额不足", pay.getPayInfo().getReadOnlineResult().getMessage());
        assertEquals(1009, core.getPageType());
        assertEquals(a.getString(com.ixlefen.fangtang.R.string.paypage_charge), pay.getPayInfo().getPrice());
        assertFalse(text(core), text(core).contains("第2章的正文"));
    }

    @Test
    public void buyingThePaidChapterWithABalanceShowsItsText() throws Exception {
        ReaderPageActivity a = turnToPaidChapter("2111");
        StubServer.start().data().user("2111").put("balance", 10);
        tapPayButton(a);
        BookCore core = settle(a, c -> text(c).contains("第2章的正文"));
        assertTrue(text(core), text(core).contains("星海归途，第2章的正文"));
        assertEquals(PayPageManager.NORMAL, core.getPageType());
    }
}
