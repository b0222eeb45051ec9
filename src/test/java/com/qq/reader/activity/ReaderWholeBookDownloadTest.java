package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.stubserver.StubServer;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A bought server book on the shelf downloaded whole from the reader's menu into the store's books
 * folder; the reader then reopens it from that file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderWholeBookDownloadTest {
    @Test
    public void aBoughtBookDownloadsWholeFromTheMenu() throws Exception {
        StubServer.start().data().insert("purchases", new JSONObject().put("uid", "2109").put("bid", 100002L)
                .put("cid", 0));
        LoginPrefs.setLoginType(ReaderApplication.getApplicationImp(), 50);
        LoginPrefs.setYwKey(ReaderApplication.getApplicationImp(), "key");
        LoginPrefs.setYwGuid(ReaderApplication.getApplicationImp(), "2109");
        Mark shelf = new LocalMark("星海归途", "100002", 0L, Mark.TYPE_LOCAL, false);
        shelf.setBookId(100002L);
        MarkDao.getInstance().saveMark(shelf, true);
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true)
                .putExtra("com.qq.reader.OnlineTag", new OnlineTag("100002", "星海归途", 0L));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BookCore core = a.pageSwitcher.getBookCore();
            if (core != null && core.getPageText() != null && core.getPageText().contains("第1章的正文")) {
                break;
            }
            Thread.sleep(25);
        }
        File file = new File(a.getFilesDir(), "books/100002.txt");
        for (int i = 0; i < 400 && !file.exists(); i++) {
            // A tap while the chapter list still loads only shows the wait; the next tap downloads.
            if (i % 80 == 0) {
                ReaderPageActivityTest.centreTap(a);
                ReaderPageActivityTest.click(a, "下载");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("第1章的正文") && text.contains("星海归途，第3章的正文"));
        Intent reopen = null;
        for (int i = 0; i < 400 && reopen == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                ReaderPageActivityTest.click(a, R.string.readerpage_download_complete_positive);
                reopen = shadowOf(a).getNextStartedActivity();
            } catch (AssertionError notYet) {
                Thread.sleep(25);
            }
        }
        ReaderPageActivity b = Robolectric.buildActivity(ReaderPageActivity.class, reopen).setup().get();
        String page = null;
        for (int i = 0; i < 400 && (page == null || !page.contains("第1章的正文")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            page = b.pageSwitcher.getBookCore() == null ? null : b.pageSwitcher.getBookCore().getPageText();
            Thread.sleep(25);
        }
        assertEquals(file.getPath(), b.pageSwitcher.getBookCore().getBook().getBookPath());
        assertTrue(page, page.contains("第1章的正文"));
    }
}
