/*
 * Drives the reader activity onto a paid chapter of the stub server's book 100002 and checks the
 * pay page through what the window draws. The checks cover its price and balance line, a refused
 * and then accepted chapter buy, login from signed out, the whole-book dialog, vouchers, renting
 * and a new user's gift. turnToPaidChapter signs the user in through signInWith, opens the book
 * and pages past chapter 1 with turn. Every test then reads and taps text through ReaderScreen.
 * The server's data is one store shared by the class's tests, so users are inserted only when
 * missing, balances are set in place mid-test, and the gift row is deleted at the end of its test.
 */
package com.qq.reader.activity;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.ixlefen.ywlogin.ui.activity.LoginActivity;
import com.qq.reader.SignIn;
import com.qq.reader.cservice.onlineread.OnlineTag;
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

/** A server book's paid chapter: the reader's window shows the pay page, and buying there takes the user's balance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPayPageTest {
    /** Makes user uid in the stand-in with the balance and vouchers (unless it has one) and signs it in. */
    static void signInWith(String uid, int balance, int vouchers) throws Exception {
        // StubServer.start() returns the same data store each time it is called, which is why a
        // balance set through one call is read back through another later in the tests.
        StubData data = StubServer.start().data();
        // Locking the data makes the look-up and the insert one step for any other code that
        // synchronizes on the same object. An existing uid is left as it is, so its balance and
        // vouchers are not reset to the arguments.
        synchronized (data) {
            if (data.user(uid) == null) {
                data.insert("users", new JSONObject().put("uid", uid).put("nick", "读者" + uid).put("icon", "")
                        .put("monthTicket", 0).put("recTicket", 0).put("balance", balance).put("vouchers", vouchers));
            }
        }
        SignIn.signIn(uid);
    }

    /**
     * Makes user uid with the balance and vouchers and signs it in (a null uid stays signed out),
     * opens the stand-in's book 100002 and taps on from its free chapter 1 to paid chapter 2.
     */
    private static ReaderPageActivity turnToPaidChapter(String uid, int balance, int vouchers) throws Exception {
        // A null uid skips both the insert and the sign-in, so the pay page is reached signed out.
        if (uid != null) {
            signInWith(uid, balance, vouchers);
        }
        // The fromonline flag together with the OnlineTag makes the activity open book 100002 from
        // the server rather than from a file path.
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true)
                .putExtra("com.qq.reader.OnlineTag", new OnlineTag("100002", "星海归途", 0L));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        // Waiting for chapter 1's body text means the first page is laid out and drawn before the
        // tap, so turn lands on a real page.
        ReaderScreen.await(a, "星海归途，第1章的正文");
        // A single turn is expected to reach the pay page, because every test awaits pay-page text
        // right after this returns.
        turn(a);
        return a;
    }

    /** A tap on the right of the page: the next page. */
    static void turn(ReaderPageActivity a) {
        View decor = a.getWindow().getDecorView();
        // 90% of the width and half the height is a point in the page's right part. For a 480x800
        // window the tap lands at (432, 400).
        ReaderScreen.tap(a, decor.getWidth() * 0.9f, decor.getHeight() / 2f);
    }

    @Test
    public void thePayPageShowsPriceAndBalanceRefusesAnEmptyBalanceAndBuysWithOne() throws Exception {
        // A balance of 0 against the chapter's price of 10 makes the first buy fail.
        ReaderPageActivity a = turnToPaidChapter("2110", 0, 0);
        ReaderScreen.await(a, "价格：10  余额：0");
        // the reading-time line shows above the footer, not over its percent and chapter name
        TextView[] line = new TextView[1];
        // The one-element array lets the lambda hand the found view out. waitFor retries until a
        // text that is shown, has a non-zero height and starts with 已累计阅读 exists.
        waitFor("the reading-time line", () -> (line[0] = ReaderScreen.find(a.getWindow().getDecorView(), TextView.class,
                t -> t.isShown() && t.getHeight() > 0 && t.getText().toString().startsWith("已累计阅读"))) != null);
        int[] lineAt = new int[2];
        int[] footerAt = new int[2];
        line[0].getLocationInWindow(lineAt);
        a.pageFooter.getLocationInWindow(footerAt);
        // getLocationInWindow fills [x, y], and the line's bottom edge (y plus height) must not
        // pass the footer's top. For example, a line at y 700 with height 30 needs the footer at
        // 730 or lower.
        assertTrue(lineAt[1] + " + " + line[0].getHeight() + " > " + footerAt[1], lineAt[1] + line[0].getHeight() <= footerAt[1]);
        ReaderScreen.tap(a, a.getString(R.string.paypage_pay_chapter));
        ReaderScreen.await(a, "余额不足");
        // The top-up stands beside the buy.
        assertTrue(ReaderScreen.texts(a).containsKey(a.getString(R.string.paypage_charge)));

        // The balance is raised directly in the server's data, with no top-up flow. 25 minus the
        // price of 10 leaves the 15 checked below.
        StubServer.start().data().user("2110").put("balance", 25);
        ReaderScreen.tap(a, a.getString(R.string.paypage_pay_chapter));
        ReaderScreen.await(a, "星海归途，第2章的正文");
        assertEquals(15, StubServer.start().data().user("2110").optInt("balance"));
        // Turning past chapter 2 reaches the next paid chapter, whose pay page now reports the
        // remaining 15.
        turn(a);
        ReaderScreen.await(a, "价格：10  余额：15");
        assertTrue(ReaderScreen.texts(a).containsKey(a.getString(R.string.paypage_pay_chapter)));
    }

    @Test
    public void signedOutThePayPagesLoginSignsInOnTheLoginScreenAndThePayGoesOnForTheUser() throws Exception {
        // The accounts row gives the login screen an account whose username and password match the
        // ones entered below.
        StubServer.start().data().insert("accounts", new JSONObject().put("ywGuid", "2115").put("username", "reader2115")
                .put("password", "pw2115").put("phone", "13800002115"));
        // Passing null keeps the reader signed out, so the pay page offers login instead of
        // buying.
        ReaderPageActivity a = turnToPaidChapter(null, 0, 0);
        ReaderScreen.tap(a, a.getString(R.string.rookie_paypage_needlogin));
        // The login screen is started for a result, so the reader gets control back and carries on
        // with the same pay page once SignIn.onTheLoginScreen finishes.
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        SignIn.onTheLoginScreen(a, login, "reader2115", "pw2115");
        // the pay page the login was asked from goes on for the user: the chapter's price and the user's balance
        ReaderScreen.await(a, "价格：10  余额：0");
    }

    /** The pay page's 购买全本 offers the book in the reader's buy dialog. */
    @Test
    public void theWholeBookActionShowsTheBuyDialog() throws Exception {
        ReaderPageActivity a = turnToPaidChapter("2114", 0, 0);
        ReaderScreen.tap(a, "购买全本");
        // (readers of earlier tests may show dialogs of their own: the buy dialog is any shown one)
        Dialog[] d = new Dialog[1];
        // Every shown dialog is scanned, and the last one that is still showing and holds
        // R.id.tv_price is kept. A leftover dialog without that view is never picked.
        waitFor("the buy dialog", () -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                d[0] = shown.isShowing() && shown.findViewById(R.id.tv_price) != null ? shown : d[0];
            }
            return d[0] != null;
        });
        assertEquals("书名：星海归途", ((TextView) d[0].findViewById(R.id.book_name)).getText().toString());
    }

    @Test
    public void theVoucherActionShowsTheUsersVouchersOnTheFirstTap() throws Exception {
        // 3 vouchers are set when the user row is made here, so the dialog's message must start
        // with 3 usable out of 3 in all.
        ReaderPageActivity a = turnToPaidChapter("2114", 0, 3);
        ReaderScreen.tap(a, "书券");
        String[] shown = {""};
        waitFor("the vouchers", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog's android message view is read. A missing dialog or message
            // yields an empty string, so contains keeps the wait going.
            TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
            shown[0] = message == null ? "" : message.getText().toString();
            return shown[0].contains("可用书券");
        });
        assertTrue(shown[0], shown[0].startsWith("可用书券 3 / 共 3"));
    }

    /** The shown rent dialog once its rent button reads the text. */
    private static AlertDialog rentDialog(ReaderPageActivity a, int button) throws Exception {
        // The positive button's text is checked as well as the dialog, because the same rent
        // dialog shows a different button label depending on whether the balance covers the rent.
        waitFor("the rent dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && d.findViewById(R.id.tv_rent_price) != null
                    && a.getString(button).contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText());
        });
        // The latest dialog is read again after the wait. It is the one the wait accepted unless
        // another dialog was shown in between.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void rentingFromThePayPageIsRefusedUnpaidThenReadsTheChapterAfterABalance() throws Exception {
        ReaderPageActivity a = turnToPaidChapter("2112", 0, 0);
        ReaderScreen.tap(a, "租书");
        // The rent of 100 for 7 days is above the balance of 0, so the button reads the
        // insufficient-balance label.
        AlertDialog d = rentDialog(a, R.string.alert_dialog_buy_balance_insufficient);
        assertTrue(d != null);
        assertEquals("100", ((TextView) d.findViewById(R.id.tv_rent_price)).getText().toString());
        assertEquals("7", ((TextView) d.findViewById(R.id.tv_rent_day)).getText().toString());
        d.dismiss();

        // 150 covers the rent of 100, so the next dialog offers the confirm label, and paying
        // leaves 150 − 100 = 50.
        StubServer.start().data().user("2112").put("balance", 150);
        ReaderScreen.tap(a, "租书");
        d = rentDialog(a, R.string.alert_dialog_rent_confirm);
        assertTrue(d != null);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReaderScreen.await(a, "星海归途，第2章的正文");
        assertEquals(50, StubServer.start().data().user("2112").optInt("balance"));
    }

    @Test
    public void aNewUsersGiftTheServerOffersIsOnThePayButtonAndATapOpensIt() throws Exception {
        // The gift's qurl carries gift=g-first, and that text must reach the extras of the
        // activity the pay button starts.
        StubServer.start().data().insert("rookieGifts", new org.json.JSONObject().put("id", "g-first")
                .put("position", "p5").put("qurl", "http://127.0.0.1/h5/rookie.html?gift=g-first"));
        ReaderPageActivity a = turnToPaidChapter("2113", 0, 0);
        ReaderScreen.tap(a, a.getString(R.string.rookie_paypage_hide_gift));
        Intent gift = shadowOf(a).getNextStartedActivity();
        // String.valueOf accepts a null intent or null extras, so the message and the check need
        // no null guard of their own.
        assertTrue(String.valueOf(gift), gift != null && String.valueOf(gift.getExtras()).contains("gift=g-first"));
        // The class's tests share the stand-in: the gift goes with this test.
        StubServer.start().data().delete("rookieGifts", "id", "g-first");
    }
}
