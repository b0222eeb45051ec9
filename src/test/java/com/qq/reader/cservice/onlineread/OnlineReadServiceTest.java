/*
 * Seeds the stub server with book 190001, which has three chapters with the third priced 10. The
 * test then loads the chapter list through OnlineChapter2 with a Handler on its own thread. The
 * loader delivers its result as a message, the handler copies what and obj into events, and the
 * test waits for the first entry. It then checks the message type, the chapter count, the price of
 * chapter 3 and the max chapter id written back to the tag.
 */
package com.qq.reader.cservice.onlineread;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qq.reader.ReaderApplication;

import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookchapter.online.OnlineChapterResult;
import com.qq.reader.stubserver.StubData;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A server book's chapter list, as the reader loads it. */
@RunWith(RobolectricTestRunner.class)
public class OnlineReadServiceTest {
    private static final String BID = "190001";
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private Context context;
    private StubData data;

    @Before
    public void setUp() throws Exception {
        context = ReaderApplication.getApplicationImp();
        data = StubServer.start().data();
        // The book is inserted only when absent, since the shared stub data can already hold it.
        if (data.book(BID) == null) {
            JSONArray chapters = new JSONArray();
            for (int c = 1; c <= 3; c++) {
                chapters.put(new JSONObject().put("cid", c).put("title", "第" + c + "章")
                        .put("content", "正文" + c).put("price", c == 3 ? 10 : 0));
            }
            data.insert("books", new JSONObject().put("bid", Long.parseLong(BID)).put("title", "测试书")
                    .put("author", "某").put("intro", "").put("finished", 1).put("chapters", chapters));
        }
    }

    @Test
    public void chapterListComesWithPricesAndTellsTheTagItsLength() throws Exception {
        HandlerThread thread = new HandlerThread("chapters");
        thread.start();
        // Returning true marks the message as handled; each message becomes one events entry of
        // what and obj.
        Handler handler = new Handler(thread.getLooper(), msg -> {
            events.add(new Object[]{msg.what, msg.obj});
            return true;
        });
        OnlineTag tag = new OnlineTag(BID, "测试书", 0L);
        OnlineChapter2 loader = new OnlineChapter2(context, tag);
        loader.setHandler(handler);
        loader.load(false);
        waitFor("the chapter list", () -> !events.isEmpty());
        Object[] e = events.get(0);
        assertEquals(OnlineChapter2.MSG_LOADED, e[0]);
        OnlineChapterResult result = (OnlineChapterResult) e[1];
        assertEquals(3, result.getChapters().size());
        assertEquals(10, result.getChapter(3).getPrice());
        // Loading also writes the list's length back to the tag: three chapters give a max id of
        // 3.
        assertEquals(3, tag.getMaxChapterId());
        // Quitting stops the handler thread's looper so it does not outlive the test.
        thread.quit();
    }
}
