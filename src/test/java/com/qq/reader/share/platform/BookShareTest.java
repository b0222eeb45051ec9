/*
 * Tests a WeChat book share against StubServer. A book is inserted into the server's data, and a
 * BookShare gets the book id through setTitle and is shared from a bare activity. share returns
 * false while it loads, so the test waits for the callback. It then checks for exactly one
 * success, a summary naming the book in 《》, and a card image whose colour at a sampled point
 * matches the book's coverColor.
 */
package com.qq.reader.share.platform;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.qq.reader.share.ShareParams;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A book share loads the book from the server and carries its title and cover.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookShareTest {

    @Test
    public void weChatBookShareCarriesTheServersTitleAndCoverAndAnswersOnce() throws Exception {
        // a book the stand-in gets after its start
        JSONObject book = StubServer.start().data().insert("books", new JSONObject().put("bid", 920031L)
                .put("title", "封面之书").put("author", "某人").put("intro", "新上架。").put("chapters", new JSONArray()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookShare share = new BookShare();
        // The id goes in through setTitle as text; the summary check below needs the title the
        // server holds for bid 920031.
        share.setTitle("920031");
        share.setRequestCode(1);
        final AtomicInteger successes = new AtomicInteger();
        final AtomicInteger failures = new AtomicInteger();
        boolean ready = share.share(activity, new ShareParams.ShareCallback() {
            @Override
            public void onSuccess(ShareParams params) {
                successes.incrementAndGet();
            }

            @Override
            public void onFailure() {
                failures.incrementAndGet();
            }
        });
        assertFalse("a book share loads first", ready);
        // Each callback bumps its own AtomicInteger, and the wait ends at the first answer of
        // either kind.
        waitFor("the share's answer", () -> successes.get() + failures.get() > 0);
        // The share must answer with exactly one success and no failure.
        assertTrue(successes.get() == 1 && failures.get() == 0);

        assertTrue(share.getSummary(), share.getSummary().contains("《" + book.getString("title") + "》"));
        Bitmap card = share.getImage();
        assertNotNull(card);
        // The test never sets coverColor, so the object that insert returns must carry it.
        int expected = book.getInt("coverColor");
        // The sample point is a quarter of the width and half the height. For a card 400 wide and
        // 200 high that is pixel (100, 100).
        int pixel = card.getPixel(card.getWidth() / 4, card.getHeight() / 2);
        // Each channel may differ from the cover colour by at most 11. The pixel in hex is the
        // failure message.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) < 12
                && Math.abs(Color.green(pixel) - Color.green(expected)) < 12
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 12);
    }
}
