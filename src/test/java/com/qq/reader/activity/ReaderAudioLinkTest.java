/*
 * Opens the reader on server book 100003 through StubServer, waits for page text, then opens the
 * menus and taps the audio item, which appears once the chapter list has been answered. The jump
 * is observable only through the "JumpUtil" log, so the test scans those entries for the audio
 * book and chapter. It then calls the floating-state callback directly to check that the floating
 * button becomes visible.
 */
package com.qq.reader.activity;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** A server book with an audio edition links to it from the reader; the floating player shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderAudioLinkTest {
    @Test
    public void theAudioItemOpensTheAudioEditionAtTheChapterAndTheFloatingPlayerShows() throws Exception {
        StubServer server = StubServer.start();
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true)
                .putExtra("com.qq.reader.OnlineTag", new OnlineTag("100003", "竹林茶话", 0L));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        // The player holds no book: no floating button.
        assertEquals(View.GONE, a.findViewById(R.id.img_audio_floating).getVisibility());
        // The menus are opened only after text is laid out; before that, the book core or its page
        // text can be null or empty.
        waitFor(() -> {
            BookCore core = a.pageSwitcher.getBookCore();
            return core != null && core.getPageText() != null && !core.getPageText().isEmpty();
        });
        a.showMenus();
        TextView audio = ReaderScreen.inDialogs(a.getString(R.string.readview_tool_audio));
        // the item shows once the book's chapter list (which names its audio edition) has come
        waitFor(() -> audio.getVisibility() == View.VISIBLE);
        // Confirms that the chapter list request reached the server before the item became
        // visible.
        assertTrue(server.lastRequest("/book/chapters") != null);
        audio.performClick();
        // Drains the main looper so the work posted by the click, including the logged jump, runs
        // before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The audio player's screen is not in the build: the jump is logged with the audio book and chapter.
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JumpUtil")) {
            // Any matching message counts, and |= keeps the flag true once it is set.
            asked |= item.msg.contains("audio player of 200003 at chapter 1");
        }
        assertTrue(asked);
        // The player's state report is delivered by calling the callback directly with the audio
        // book's id and title.
        a.onAudioFloatingStateChange(2, 200003L, true, "竹林茶话");
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_audio_floating).getVisibility());
    }
}
