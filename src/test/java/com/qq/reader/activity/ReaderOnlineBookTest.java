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

/** A server book read through the reader: its chapters come from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderOnlineBookTest {
    private static String pageText(ReaderPageActivity a, String want) throws Exception {
        String text = "";
        for (int i = 0; i < 400 && !text.contains(want); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BookCore core = a.pageSwitcher.getBookCore();
            text = core == null || core.getPageText() == null ? "" : core.getPageText();
            Thread.sleep(25);
        }
        return text;
    }

    @Test
    public void aServerBooksFirstChapterShowsAndTheNextFollowsOnATurn() throws Exception {
        // The reader has bought the whole book, so its paid second chapter opens too.
        StubServer.start().data().insert("purchases", new JSONObject().put("uid", "2109").put("bid", 100002L)
                .put("cid", 0));
        LoginPrefs.setLoginType(ReaderApplication.getApplicationImp(), 50);
        LoginPrefs.setYwKey(ReaderApplication.getApplicationImp(), "key");
        LoginPrefs.setYwGuid(ReaderApplication.getApplicationImp(), "2109");
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true)
                .putExtra("com.qq.reader.OnlineTag", new OnlineTag("100002", "星海归途", 0L));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        String first = pageText(a, "第1章的正文");
        assertTrue(first, first.contains("星海归途，第1章的正文"));
        a.pageSwitcher.nextPage();
        String second = pageText(a, "第2章的正文");
        assertTrue(second, second.contains("星海归途，第2章的正文"));
    }
}
