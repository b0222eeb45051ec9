/*
 * Opens the discount, finished and quality columns on the second-level store screen, against one
 * stub server kept in a static field. The purchase test signs in user 2147 and keeps the
 * JSONObject returned for that user's row. Changing its balance mid-test changes what the server
 * reports, and the test reads the charged balance back from the same object. The other tests
 * change the server's books or routes and undo this in finally: they delete the added book, mark
 * the other books finished again, or re-register ColumnHandler. shownTitles collects the six
 * titles the six-book card displays, so successive 换一换 taps can be compared.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.secondpage.SecondPageColumnCreator;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.stubserver.ColumnHandler;
import com.qq.reader.stubserver.StubServer;
import com.qq.reader.view.AlertDialog;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The 3-book package card on the discount column (SecondColumnServerPage, style 12): with a balance that does not cover the price the purchase is refused
 * (the dialog offers only charging, and nothing is bought); once the test gives the user a
 * balance, the purchase goes through and the button shows it. The finished column shows its
 * books however few there are. 换一换 on the six-book card shows another six each time.
 */
@RunWith(RobolectricTestRunner.class)
public class Buy_Rec3NBookCardTest {
    /**
     * Shared by all tests; each test undoes its own changes to the server's data and routes.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    /** Taps buy until a dialog other than before shows (the button takes one tap a second). */
    private static AlertDialog clickBuyAndWaitForDialog(TextView buy, Dialog before) throws InterruptedException {
        // A tap is sent only while the latest dialog is still before, so no more taps go out once
        // a new dialog has appeared. Repeating the tap inside waitFor lets the loop get past the
        // button ignoring taps that come within a second of the last one.
        waitFor("the buy dialog", () -> {
            if (ShadowDialog.getLatestDialog() == before) {
                buy.performClick();
            }
            return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
        });
        // The new dialog is expected to be the app's AlertDialog; any other type fails here with
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void packageIsRefusedUnpaidAndBoughtOnceTheBalanceCoversIt() throws Exception {
        // Sign-in comes before the row insert and the screen build, so the column and buy requests
        // are made for uid 2147.
        signIn("2147");
        JSONObject user = server.data().insert("users", new JSONObject().put("uid", "2147").put("balance", 0));
        Intent intent = new Intent().putExtra(BookClubJump.KEY_JUMP_PAGENAME, "pn_second_column")
                .putExtra("columnData", SecondPageColumnCreator.createColumnData("discountbooks"));
        NativeBookStoreTwoLevelActivity activity =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
        // getCount includes header and footer rows, so the condition holds only once at least one
        // real card row exists.
        waitFor("the column's cards", () -> {
            View root = activity.getCurrentFragment() == null ? null : activity.getCurrentFragment().getView();
            ListView shown = root == null ? null : (ListView) root.findViewById(R.id.list_layout);
            return shown != null && shown.getAdapter() != null
                    && shown.getCount() > shown.getHeaderViewsCount() + shown.getFooterViewsCount();
        });
        NativeCommonFragment fragment = (NativeCommonFragment) activity.getCurrentFragment();
        Buy_Rec3NBookCard card = (Buy_Rec3NBookCard) fragment.mHoldPage.getCardList().get(0);
        ListView list = (ListView) fragment.getView().findViewById(R.id.list_layout);
        // Building the row for position 0 binds the card to its view; card.getRootView is read
        // only after this.
        list.getAdapter().getView(0, null, list);
        TextView buy = (TextView) card.getRootView().findViewById(R.id.tv_buy1);
        assertEquals("立即抢购", buy.getText().toString());
        // Before a purchase, the card shows only its first body layout.
        assertEquals(View.GONE, card.getRootView().findViewById(R.id.ll_body_layout2).getVisibility());

        // The user has no balance, short of the price (399): only charging is offered.
        AlertDialog refused = clickBuyAndWaitForDialog(buy, null);
        assertEquals(View.GONE, refused.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("余额不足，去充值", refused.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the charge page", () -> true);
        Intent charge = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The charge page is asked for exactly the price, 399, because the balance of 0 covers
        // none of it.
        assertTrue(charge.getStringExtra(BookClubJump.KEY_WEB_CONTENT).contains("charge.html?amount=399"));
        // No request reached the purchase path while the balance was short.
        assertNull("nothing was bought", server.lastRequest("/book/packageBuy"));
        assertEquals("立即抢购", buy.getText().toString());

        // 1000 covers the price of 399, so the next tap gets the confirm dialog. The server then
        // charges 1000 - 399 = 601, which is checked at the end.
        user.put("balance", 1000);
        // The refused dialog is still the latest, so passing it as before keeps tapping until the
        // confirm dialog replaces it.
        AlertDialog confirm = clickBuyAndWaitForDialog(buy, refused);
        assertEquals("确认购买", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's text changes to "已抢购" only after the purchase completes.
        waitFor("the purchase", () -> "已抢购".equals(buy.getText().toString()));
        assertEquals(601, user.optInt("balance"));
    }

    @Test
    public void theFinishedColumnShowsItsOneFinishedBook() throws Exception {
        // the data set's one finished book is this test's; the others are finished again at its end
        List<JSONObject> others = server.data().find("books", b -> b.optInt("finished") == 1);
        for (JSONObject book : others) {
            book.put("finished", 0);
        }
        // The book is given an empty chapters array so that it has a chapters field even though it
        // has no chapters.
        server.data().insert("books", new JSONObject().put("bid", 920032L).put("title", "完结之书").put("author", "某人")
                .put("finished", 1).put("chapters", new JSONArray()));
        try {
            Intent intent = new Intent().putExtra(BookClubJump.KEY_JUMP_PAGENAME, "pn_second_column")
                    .putExtra("columnData", SecondPageColumnCreator.createColumnData("finishedbooks"));
            // Asks for one card, and the first one shown must be the inserted book.
            View shown = ShownCards.open(intent, 1).get(0).getRootView();
            assertEquals("完结之书", ((TextView) shown.findViewById(R.id.book_name)).getText().toString());
        } finally {
            // The added book is deleted first, then the books switched off above are marked
            // finished again, even when an assertion failed.
            server.data().delete("books", "bid", 920032L);
            for (JSONObject book : others) {
                book.put("finished", 1);
            }
        }
    }

    @Test
    public void changeOnTheSixBookCardShowsOtherBooksEachTap() throws Exception {
        // twelve books, so each new batch of six is another set than the one it replaces
        JSONArray books = new JSONArray();
        // The loop gives bids 930001 to 930012 with titles 换书1 to 换书12, which is twice the six the
        // card shows.
        for (int i = 1; i <= 12; i++) {
            books.put(new JSONObject().put("bid", 930000L + i).put("title", "换书" + i).put("author", "某人"));
        }
        // Setting more to MORE_CHANGE makes the card's more action the 换一换 button.
        JSONObject card = new JSONObject().put("title", "猜你喜欢").put("more", SecondPageBaseCard.MORE_CHANGE).put("list", books);
        // The route is replaced so the column returns only this one style 9 card, with pagestamp
        // 0.
        server.route("/column/qualitybooks", r -> StubServer.ok().put("pagestamp", 0)
                .put("list", new JSONArray().put(new JSONObject().put("style", 9).put("data", card))));
        try {
            Intent intent = new Intent().putExtra(BookClubJump.KEY_JUMP_PAGENAME, "pn_second_column")
                    .putExtra("columnData", SecondPageColumnCreator.createColumnData("qualitybooks"));
            View shown = ShownCards.open(intent, 1).get(0).getRootView();
            CardMoreView change = (CardMoreView) shown.findViewById(R.id.localstore_moreaction);
            assertEquals("换一换", change.getText().toString());
            Set<String> before = shownTitles(shown);
            // before is a set, so duplicate titles would make it smaller than six.
            assertEquals(6, before.size());
            change.performClick();
            Set<String> first = shownTitles(shown);
            // Sets are compared, so a tap that only reordered the same six books would fail.
            assertNotEquals(before, first);
            change.performClick();
            assertNotEquals(first, shownTitles(shown));
        } finally {
            // Re-registering ColumnHandler puts back the default column routes that replaced the
            // override above.
            new ColumnHandler().register(server);
        }
    }

    /** The titles the six-book card shows in its two rows. */
    private static Set<String> shownTitles(View card) {
        // Reads three name views in each of two rows. Six distinct titles give a set of size 6;
        // repeated titles give fewer.
        Set<String> titles = new HashSet<>();
        for (int row : new int[]{R.id.colcard_body_layout_1, R.id.colcard_body_layout_2}) {
            for (int name : new int[]{R.id.bookinfo_name_1, R.id.bookinfo_name_2, R.id.bookinfo_name_3}) {
                titles.add(((TextView) card.findViewById(row).findViewById(name)).getText().toString());
            }
        }
        return titles;
    }
}
