package com.qq.reader.module.readpage.readerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixlefen.fangtang.R;
import com.qq.reader.readengine.fileparse.TxtFileParser;
import com.qq.reader.readengine.model.BookTxt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The reading page laid out on a screen: a tap on the right third turns forward, left third back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPageSwitherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void tap(ReaderPageSwither v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapsOnTheSideThirdsTurnThePage() throws Exception {
        File f = tmp.newFile("tap.txt");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            sb.append("第").append(i).append("行，落霞与孤鹜齐飞，秋水共长天一色。\n");
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.readerpage);
        ReaderPageSwither switcher = activity.findViewById(R.id.pagetext);
        switcher.measure(480 | 0x40000000, 800 | 0x40000000);
        switcher.layout(0, 0, 480, 800);
        switcher.setText(new TxtFileParser(new BookTxt("tap.txt", f.getPath(), "", -1, "", 0L)));

        String first = switcher.getBookCore().getPageText();
        assertTrue(first, first.startsWith("第0行，落霞"));
        tap(switcher, 450, 400);
        String second = switcher.getBookCore().getPageText();
        assertNotEquals(first, second);
        tap(switcher, 30, 400);
        assertEquals(first, switcher.getBookCore().getPageText());
        tap(switcher, 240, 400);
        assertEquals(first, switcher.getBookCore().getPageText());
    }

    @Test
    public void aTurnPastTheLastPageAsksTheScreenToLoadOn() throws Exception {
        File f = tmp.newFile("end.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("短短一行。\n".getBytes(StandardCharsets.UTF_8));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.readerpage);
        ReaderPageSwither switcher = activity.findViewById(R.id.pagetext);
        switcher.measure(480 | 0x40000000, 800 | 0x40000000);
        switcher.layout(0, 0, 480, 800);
        final int[] asked = new int[2];
        switcher.setTurnPageListener(new ReaderPageSwither.TurnPageListener() {
            @Override
            public int onPageKeyPrevious(int action) {
                asked[0] = action;
                return 0;
            }

            @Override
            public int onPageKeyNext(int action, boolean direction) {
                asked[1] = action;
                return 0;
            }

            @Override
            public void onRefreshRequest() {
            }
        });
        switcher.setText(new TxtFileParser(new BookTxt("end.txt", f.getPath(), "", -1, "", 0L)));
        assertTrue(!switcher.nextPage());
        assertEquals(ReaderPageSwither.ACTION_LOAD_ON, asked[1]);
        assertTrue(!switcher.prevPage());
        assertEquals(ReaderPageSwither.ACTION_LOAD_ON, asked[0]);
    }
}
