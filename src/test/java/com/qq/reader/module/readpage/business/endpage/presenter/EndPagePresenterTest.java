/*
 * Calls EndPagePresenter directly, without any screen, and records the listener's callbacks as
 * strings in arrival order. A known book's request is expected to deliver its data before success.
 * The data's first guess-you-like block holds every other book the StubServer knows. An unknown
 * book id must produce only a failure callback.
 */
package com.qq.reader.module.readpage.business.endpage.presenter;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.qq.reader.module.readpage.business.endpage.data.EndPageDataManager;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The end page of a finished book gets the stand-in's next books; an unknown book fails. */
@RunWith(RobolectricTestRunner.class)
public class EndPagePresenterTest {

    @Test
    public void nextBooksReachTheEndPageAndAnUnknownBookFails() throws Exception {
        // The server handle is needed to count its books for the expected list length.
        StubServer server = StubServer.start();
        final List<String> heard = new ArrayList<>();
        final String[] json = new String[1];
        // Each callback appends a tag to heard, so the assertions check both which callbacks ran
        // and in what order; onDataLoaded also keeps the raw JSON.
        EndPageDataManager.EndPageListener listener = new EndPageDataManager.EndPageListener() {
            public void onDataLoaded(String data, IBook book) {
                json[0] = data;
                heard.add("data");
            }

            public void onLoadSuccess() {
                heard.add("success");
            }

            public void showFailed(boolean isShow) {
                heard.add("failed " + isShow);
            }
        };
        // Results are posted to a Handler on the main looper, which waitFor is expected to run
        // while polling.
        Handler main = new Handler(Looper.getMainLooper());
        // The last BookTxt argument is the book id 100003, a book the server has.
        new EndPagePresenter(new BookTxt("竹林茶话", "/x.txt", "苏宁", 0, "UTF-8", 100003L), 2, main, listener).requestData();
        waitFor(() -> heard.contains("success"));
        assertEquals("data", heard.get(0));
        // Reads the path guessyoulike[0].data from the delivered JSON.
        JSONArray books = new JSONObject(json[0]).getJSONArray("guessyoulike").getJSONObject(0).getJSONArray("data");
        // every other book of the stand-in's (other tests may have added some)
        assertEquals(server.data().find("books", b -> true).size() - 1, books.length());
        // The first suggested book is expected to be the one titled "山河旧梦".
        assertEquals("山河旧梦", books.getJSONObject(0).getString("title"));

        heard.clear();
        // The id 999 is a book the server does not have.
        new EndPagePresenter(new BookTxt("无", "/y.txt", "", 0, "UTF-8", 999L), 2, main, listener).requestData();
        waitFor(() -> !heard.isEmpty());
        // The whole list equals just the failure tag, so neither data nor success was heard for
        // the unknown book.
        assertEquals("[failed true]", heard.toString());
    }
}
