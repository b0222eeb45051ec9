package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.stubserver.StubData;
import com.qq.reader.stubserver.StubServer;
import com.qq.reader.view.AlertDialog;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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

    /** The chapter-buy jump, as the reader's reload sends it, offers the book in the reader's buy dialog. */
    @Test
    public void theChapterBuyJumpShowsTheBuyDialog() throws Exception {
        ReaderPageActivity a = turnToPaidChapter("2114");
        assertTrue(JumpUtil.toChapterBuy(a, "星海归途", "100002", "2", "2", false, true, 2147473647, -20, null));
        Dialog d = null;
        for (int i = 0; i < 400 && (d == null || d.findViewById(com.ixlefen.fangtang.R.id.tv_price) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            d = ShadowDialog.getLatestDialog();
        }
        assertTrue(d.isShowing());
        assertEquals("书名：星海归途", ((TextView) d.findViewById(com.ixlefen.fangtang.R.id.book_name)).getText().toString());
    }

    /** Draws the pay page and taps the button the pay info names for the action. */
    private static void tapAction(ReaderPageActivity a, int action) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ReaderTextPageView page = a.pageSwitcher.getTopPage();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect b = page.getActionButton(action);
        assertFalse(b.isEmpty());
        long t = SystemClock.uptimeMillis();
        a.pageSwitcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, b.centerX(), b.centerY(), 0));
        a.pageSwitcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, b.centerX(), b.centerY(), 0));
    }

    /** The shown rent dialog once its rent button reads the text, or null by the deadline. */
    private static AlertDialog rentDialog(ReaderPageActivity a, int button) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing() && d.findViewById(com.ixlefen.fangtang.R.id.tv_rent_price) != null
                    && a.getString(button).contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
                return (AlertDialog) d;
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void rentingFromThePayPageIsRefusedUnpaidThenReadsTheChapterAfterABalance() throws Exception {
        ReaderPageActivity a = turnToPaidChapter("2112");
        tapAction(a, 1003);
        AlertDialog d = rentDialog(a, com.ixlefen.fangtang.R.string.alert_dialog_buy_balance_insufficient);
        assertTrue(d != null);
        assertEquals("100", ((TextView) d.findViewById(com.ixlefen.fangtang.R.id.tv_rent_price)).getText().toString());
        assertEquals("7", ((TextView) d.findViewById(com.ixlefen.fangtang.R.id.tv_rent_day)).getText().toString());
        d.dismiss();

        StubServer.start().data().user("2112").put("balance", 150);
        tapAction(a, 1003);
        d = rentDialog(a, com.ixlefen.fangtang.R.string.alert_dialog_rent_confirm);
        assertTrue(d != null);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reader reloads the chapter a moment (150 ms) after the rent is confirmed.
        BookCore core = a.pageSwitcher.getBookCore();
        for (int i = 0; i < 400 && !text(core).contains("第2章的正文"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            core = a.pageSwitcher.getBookCore();
        }
        assertTrue(text(core), text(core).contains("星海归途，第2章的正文"));
        assertEquals(PayPageManager.NORMAL, core.getPageType());
        assertEquals(50, StubServer.start().data().user("2112").optInt("balance"));
    }

    @Test
    public void aNewUsersGiftTheServerOffersIsOnThePayButtonAndATapOpensIt() throws Exception {
        StubServer.start().data().insert("rookieGifts", new org.json.JSONObject().put("id", "g-first")
                .put("position", "p5").put("qurl", "http://127.0.0.1/h5/rookie.html?gift=g-first"));
        ReaderPageActivity a = turnToPaidChapter("2113");
        PayPageManager pay = a.pageSwitcher.getBookCore().getPayPageManager();
        assertEquals(a.getString(com.ixlefen.fangtang.R.string.rookie_paypage_hide_gift), pay.getPayInfo().getPrice());
        tapPayButton(a);
        Intent gift = shadowOf(a).getNextStartedActivity();
        assertTrue(String.valueOf(gift), gift != null && String.valueOf(gift.getExtras()).contains("gift=g-first"));
        // The class's tests share the stand-in: the gift goes with this test.
        StubServer.start().data().delete("rookieGifts", "id", "g-first");
    }
}
