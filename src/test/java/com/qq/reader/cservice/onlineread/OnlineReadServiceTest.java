package com.qq.reader.cservice.onlineread;

import static com.qq.reader.SignIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qq.reader.ReaderApplication;

import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.cservice.buy.callback.PurchaseCallback;
import com.qq.reader.cservice.buy.task.PurchaseResult;
import com.qq.reader.cservice.buy.task.PurchaseTask;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** J2 and J4: a server book read chapter by chapter, and the whole book bought from the balance. */
@RunWith(RobolectricTestRunner.class)
public class OnlineReadServiceTest {
    private static final String BID = "190001";
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private Context context;
    private StubData data;

    @Before
    public void setUp() throws Exception {
        context = ReaderApplication.getApplicationImp();
        data = StubServer.start().data();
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

    private OnlineReadService service(OnlineTag tag) {
        OnlineReadService service = new OnlineReadService(context, tag);
        service.setCallback(new OnlineReadCallback() {
            public void onChapterLoaded(OnlineTag t, ReadOnline.ReadOnlineResult r) {
                events.add(new Object[]{"pay", r});
            }

            public void onLoginRequired() {
            }

            public void onChapterDownloaded(OnlineTag t, ReadOnline.ReadOnlineResult r, OnlineChapterDownloadTask k) {
                events.add(new Object[]{"failed", r});
            }

            public void onTagChanged(OnlineTag t) {
            }

            public void onFileListChanged(List<ReadOnline.ReadOnlineFile> files) {
            }

            public void onChapterFailed(OnlineTag t, ReadOnline.ReadOnlineResult r) {
                events.add(new Object[]{"none", r});
            }

            public void onChapterDownloading(OnlineTag t, OnlineChapterDownloadTask k) {
                events.add(new Object[]{"ready", t.getCurChapterId()});
            }
        });
        return service;
    }

    private Object[] next() throws InterruptedException {
        Object[] e = events.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer from the service", e != null);
        return e;
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void firstChapterLoadsThenTheNextFollowsAndTheEndIsTold() throws Exception {
        OnlineReadService service = service(new OnlineTag(BID, "测试书", 0L));
        File first = service.getChapterFile(OnlineReadService.CURRENT);
        service.loadCurrent();
        assertEquals(1, next()[1]);
        assertTrue(text(first).contains("正文1"));

        File second = service.getChapterFile(OnlineReadService.NEXT);
        service.loadCurrent();
        assertEquals(2, next()[1]);
        assertEquals(2, service.getOnlineTag().getCurChapterId());
        assertTrue(text(second).contains("正文2"));
        // Past the last chapter there is no file to ask for.
        service.getOnlineTag().setCurChapterId(3);
        assertEquals(null, service.getChapterFile(OnlineReadService.NEXT));
    }

    @Test
    public void wholeBookPurchaseNeedsLoginAndBalance() throws Exception {
        final LinkedBlockingQueue<PurchaseResult> results = new LinkedBlockingQueue<>();
        PurchaseCallback callback = new PurchaseCallback() {
            public void onBuyCompleted(PurchaseResult r) {
                results.add(r);
            }

            public void onBuyFailed(PurchaseResult r) {
                results.add(r);
            }
        };
        PurchaseTask anonymous = new PurchaseTask(context, "100002");
        anonymous.setCallback(callback);
        anonymous.start();
        assertEquals(PurchaseResult.ERROR_LOGIN, results.poll(10, TimeUnit.SECONDS).getErrorCode());

        signIn("3002");
        PurchaseTask poor = new PurchaseTask(context, "100002");
        poor.setCallback(callback);
        poor.start();
        assertEquals(PurchaseResult.ERROR_BALANCE, results.poll(10, TimeUnit.SECONDS).getErrorCode());

        data.user("3002").put("balance", 20);
        PurchaseTask paid = new PurchaseTask(context, "100002");
        paid.setType(1);
        paid.setCallback(callback);
        paid.start();
        PurchaseResult done = results.poll(10, TimeUnit.SECONDS);
        assertEquals(PurchaseResult.ERROR_NONE, done.getErrorCode());
        assertEquals(1, done.getStatus());
        assertEquals(0, data.user("3002").getInt("balance"));
    }

    @Test
    public void chapterListComesWithPricesAndTellsTheTagItsLength() throws Exception {
        HandlerThread thread = new HandlerThread("chapters");
        thread.start();
        Handler handler = new Handler(thread.getLooper(), msg -> {
            events.add(new Object[]{msg.what, msg.obj});
            return true;
        });
        OnlineTag tag = new OnlineTag(BID, "测试书", 0L);
        OnlineChapter2 loader = new OnlineChapter2(context, tag);
        loader.setHandler(handler);
        loader.load(false);
        Object[] e = next();
        assertEquals(OnlineChapter2.MSG_LOADED, e[0]);
        OnlineChapterResult result = (OnlineChapterResult) e[1];
        assertEquals(3, result.getChapters().size());
        assertEquals(10, result.getChapter(3).getPrice());
        assertEquals(3, tag.getMaxChapterId());
        thread.quit();
    }
}
