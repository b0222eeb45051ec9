package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A turn past the last page of a local book shows the end page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderEndPageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aTurnPastTheLastPageOpensTheEndPage() throws Exception {
        File f = tmp.newFile("short.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("第一章 完\r\n只有一页。\r\n".getBytes("UTF-8"));
        }
        Intent intent = new Intent();
        intent.putExtra("filepath", f.getPath());
        intent.putExtra("filename", f.getName());
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && !a.pageSwitcher.getBookCore().isBookLoaded(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View end = a.endPageView.getView();
        assertTrue(end.getVisibility() != View.VISIBLE);

        assertFalse(a.pageSwitcher.nextPage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, end.getVisibility());
        assertTrue(end.isShown());
        // the stand-in names the books to read next: the month section and the list show them
        int shown = 0;
        for (int i = 0; i < 400 && shown < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = shownTexts(end, "山河旧梦");
            Thread.sleep(25);
        }
        assertEquals(2, shown);
        // a local book is whole; each next book shows the share of readers who keep it
        assertEquals(1, shownTexts(end, "全书完"));
        assertTrue(shownTexts(end, "\\d+%") > 0);
    }

    /** How many shown texts under v match the pattern. */
    private static int shownTexts(View v, String pattern) {
        int n = v instanceof android.widget.TextView && v.isShown()
                && ((android.widget.TextView) v).getText().toString().matches(pattern) ? 1 : 0;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            n += shownTexts(((android.view.ViewGroup) v).getChildAt(i), pattern);
        }
        return n;
    }
}
