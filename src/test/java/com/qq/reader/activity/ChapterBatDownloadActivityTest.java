/*
 * Checks the batch download screen's billing with StubServer. With a zero balance the download is
 * refused and no chapter file is written; after the balance is raised through the same user
 * object, the download finishes the screen and writes the chapter. The test reads the charge back
 * from that object, so it relies on insert returning the record that StubServer keeps.
 */
package com.qq.reader.activity;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The batch chapter download screen against the backend stand-in's chapters and billing. */
@RunWith(RobolectricTestRunner.class)
public class ChapterBatDownloadActivityTest {

    @Test
    public void paidChaptersStayLockedUntilTheBalanceCoversThem() throws Exception {
        StubServer server = StubServer.start();
        JSONObject user = server.data().insert("users", new JSONObject().put("uid", "2102").put("nick", "t")
                .put("balance", 0));
        signIn("2102");
        OnlineTag tag = new OnlineTag("100003", "竹林茶话", 0L);
        Intent intent = new Intent().putExtra("com.qq.reader.OnlineTag", tag);
        ChapterBatDownloadActivity screen = Robolectric.buildActivity(ChapterBatDownloadActivity.class, intent)
                .setup().get();
        ListView list = screen.findViewById(R.id.chapter_bat_list);
        waitFor(() -> list.getAdapter() != null);
        // The server's chapter data for book 100003 is expected to give two rows.
        assertEquals(2, list.getAdapter().getCount());

        screen.findViewById(R.id.chapter_bat_download).performClick();
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(new File(OnlineReadService.getChapterPath("100003", 2)).exists());

        // The balance is changed in place between the two clicks, so the second request sees a
        // balance of 10.
        user.put("balance", 10);
        screen.findViewById(R.id.chapter_bat_download).performClick();
        waitFor(screen::isFinishing);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(new File(OnlineReadService.getChapterPath("100003", 2)).exists());
        // The purchase is expected to take the whole 10, leaving 0.
        assertEquals(0, user.optInt("balance"));
    }
}
