/*
 * Takes book 100002 through three tasks against the stub server: the whole-book download, the book
 * check, and the purchase. It runs them first with a balance of 0, then after raising it to 100.
 * Heard turns each callback into a short string in one list. Each step waits for the list to grow
 * by one, so the calls land in a fixed order and the final assert can compare the whole sequence.
 * The user record returned by insert is the one the server charges, so putting a new balance on it
 * changes what the next purchase sees.
 */
package com.qq.reader.cservice.download.book;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.cservice.buy.callback.PurchaseCallback;
import com.qq.reader.cservice.buy.task.PurchaseResult;
import com.qq.reader.cservice.buy.task.PurchaseTask;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Whole-book download rights against the billing side of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadRightsTest {

    /** Writes down each call it hears. */
    static class Heard implements BookDownloadCallback, PurchaseCallback {
        /**
         * A copy-on-write list, because callbacks arrive on task threads while waitFor reads size
         * from the test thread.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override public void onDownloadStart(DownloadItem item) { calls.add("start " + item.getDownloadUrl()); }
        @Override public void onDownloadPaused(DownloadItem item) { calls.add("paused"); }
        @Override public void onDownloadFailed(DownloadItem item) { calls.add("failed " + item.getBookId()); }
        @Override public void onSuccess(BookCheckInfo info) { calls.add("open " + info.getState()); }
        @Override public void onError(BookCheckInfo info) { calls.add("error"); }
        @Override public void onFailed(BookCheckInfo info) { calls.add("refused " + info.getState()); }
        @Override public void onBuyCompleted(PurchaseResult r) { calls.add("bought"); }
        @Override public void onBuyFailed(PurchaseResult r) { calls.add("not bought " + r.getErrorCode()); }
    }

    @Test
    public void aBookWithPaidChaptersIsNeitherDownloadedNorOpenedUntilBought() throws Exception {
        StubServer server = StubServer.start();
        JSONObject user = server.data().insert("users", new JSONObject().put("uid", "2101").put("nick", "t")
                .put("balance", 0));
        Context app = ReaderApplication.getApplicationImp();
        // Signs in as the uid of the user just inserted, whose balance the purchase spends.
        signIn("2101");
        Heard heard = new Heard();

        BookBuyTask download = new BookBuyTask(app, new BookBuyRequest("100002"));
        download.setListener(heard);
        download.start();
        // With the paid chapters not yet bought, the download reports failed with the book id
        // instead of starting.
        waitFor(() -> heard.calls.size() == 1);
        BookCheckTask check = new BookCheckTask(app, new BookCheckInfo("100002"));
        check.setCallback(heard);
        check.start();
        // Before the purchase the check refuses the book, reporting state 3.
        waitFor(() -> heard.calls.size() == 2);
        PurchaseTask buy = new PurchaseTask(app, "100002");
        buy.setCallback(heard);
        buy.start();
        // A balance of 0 makes the purchase fail with ERROR_BALANCE.
        waitFor(() -> heard.calls.size() == 3);

        // Raising the balance on the stored record lets the repeated purchase go through.
        user.put("balance", 100);
        buy.start();
        waitFor(() -> heard.calls.size() == 4);
        // The same task objects are started again. After the purchase, the download starts from
        // the stub server's chapters URL and the check opens the book with state 1.
        download.start();
        waitFor(() -> heard.calls.size() == 5);
        check.start();
        waitFor(() -> heard.calls.size() == 6);
        // The expected order mirrors the waits: the failed download, the refused check and the
        // failed purchase, then the purchase, the download start and the open.
        assertEquals(Arrays.asList("failed 100002", "refused 3", "not bought " + PurchaseResult.ERROR_BALANCE, "bought",
                "start " + server.baseUrl() + "/book/chapters?bid=100002", "open 1"), heard.calls);
    }
}
