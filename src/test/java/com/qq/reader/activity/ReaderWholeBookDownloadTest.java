/*
 * Drives the reader end to end against the stub server. A purchase row for user 2109 and book
 * 100002 is inserted, and the book is opened online and reopened from the shelf. The reader's menu
 * is then tapped until the download-complete dialog shows. The file under the app's files folder
 * must hold more than the opened chapter. Tapping the dialog's positive button must start a fresh
 * reader whose book path is that file.
 */
package com.qq.reader.activity;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qq.reader.SignIn;
import com.qq.reader.stubserver.StubServer;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        // The purchase row ties book 100002 to the user signed in on the next line.
        StubServer.start().data().insert("purchases", new JSONObject().put("uid", "2109").put("bid", 100002L)
                .put("cid", 0));
        SignIn.signIn("2109");
        // The book is on the shelf as the reader puts it there (加入书架 on leaving) and opens from it.
        ActivityController<ReaderPageActivity> c = ReaderOnlineBookTest.open(100002L, "星海归途");
        ReaderPageActivityTest.waitText(c.get(), "第1章的正文");
        ReaderPageActivity a = ReaderOnlineBookTest.reopenFromTheShelf(c);
        ReaderPageActivityTest.waitText(a, "第1章的正文");
        File file = new File(a.getFilesDir(), "books/100002.txt");
        // Counts polls of the wait below. With % 80 the menu and 下载 are tapped on polls 0, 80, 160
        // and so on, and only while the file is still missing.
        int[] waited = {0};
        String open = a.getString(R.string.readerpage_download_complete_positive);
        // the file is read once the reader says the download is complete, not while it is written
        waitFor("the downloaded book", () -> {
            // A tap while the chapter list still loads only shows the wait; the next tap downloads.
            if (!file.exists() && waited[0]++ % 80 == 0) {
                ReaderPageActivityTest.centreTap(a);
                ReaderPageActivityTest.click(a, "下载");
            }
            return ReaderScreen.inDialogs(open) != null;
        });
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Chapter 3's text shows that more than the open chapter was written. The text itself is
        // the failure message.
        assertTrue(text, text.contains("第1章的正文") && text.contains("星海归途，第3章的正文"));
        // Readers of earlier tests may show the dialog too: 打开 is tapped till this reader opens the book.
        Intent[] reopen = new Intent[1];
        waitFor("the book to open", () -> {
            if (ReaderScreen.inDialogs(open) != null) {
                ReaderPageActivityTest.click(a, open);
            }
            // The started intent is kept here so the new reader is built from exactly the one this
            // reader sent.
            return (reopen[0] = shadowOf(a).getNextStartedActivity()) != null;
        });
        ReaderPageActivity b = Robolectric.buildActivity(ReaderPageActivity.class, reopen[0]).setup().get();
        String page = ReaderPageActivityTest.waitText(b, "第1章的正文");
        // The path match shows the reopened reader reads the downloaded file.
        assertEquals(file.getPath(), b.pageSwitcher.getBookCore().getBook().getBookPath());
        assertTrue(page, page.contains("第1章的正文"));
    }
}
