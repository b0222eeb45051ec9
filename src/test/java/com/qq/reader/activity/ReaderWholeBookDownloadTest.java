package com.qq.reader.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A bought server book downloaded whole from the reader's menu into the store's books folder. */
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
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true)
                .putExtra("com.qq.reader.OnlineTag", new OnlineTag("100002", "星海归途", 0L));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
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
                a.onOptionsItemSelected(new RoboMenuItem(10));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("第1章的正文") && text.contains("星海归途，第3章的正文"));
    }
}
