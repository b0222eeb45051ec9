/*
 * Tests two reader views without opening a reader screen. ConfirmDialogView.find searches a GBK
 * text file through a TxtFileParser and returns NoteBeans whose start and end are byte offsets
 * into the file. FontPanelView.stepTextSize changes the stored text size, and the size stays
 * between its limits.
 */
package com.qq.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.readengine.bean.NoteBean;
import com.qq.reader.readengine.fileparse.TxtFileParser;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.model.BookUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.List;

/** The reader's search in a book and its font size panel. */
@RunWith(RobolectricTestRunner.class)
public class ReaderViewsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void searchFindsEveryPlaceWithTheBytesItCovers() throws Exception {
        // A heading plus thirty lines, each holding 玄黄 once, gives exactly thirty hits.
        StringBuilder sb = new StringBuilder("第一章 开始\r\n");
        for (int i = 0; i < 30; i++) {
            sb.append("这是第").append(i).append("段，天地玄黄，宇宙洪荒。\r\n");
        }
        File f = tmp.newFile("book.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(sb.toString().getBytes(Charset.forName("GBK")));
        }
        BookTxt book = new BookTxt(f.getName(), f.getPath(), "", BookUtils.getEncoding(f.getPath()), "", 0L);
        TxtFileParser parser = new TxtFileParser(book);

        List<NoteBean> found = ConfirmDialogView.find(parser, "玄黄");
        assertEquals(30, found.size());
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            for (NoteBean note : found) {
                // End minus start is the hit's byte length. In GBK each of the two characters
                // takes two bytes, so four bytes are read from the start offset.
                byte[] b = new byte[(int) (note.getEnd() - note.getStart())];
                raf.seek(note.getStart());
                raf.readFully(b);
                assertEquals("玄黄", new String(b, "GBK"));
                // A note's position equals its start offset.
                assertEquals(note.getStart(), note.getPosition());
            }
        }
        // The hits come in file order, at least for the first two.
        assertTrue(found.get(0).getStart() < found.get(1).getStart());
        // A word absent from the text gives an empty list, not null.
        assertTrue(ConfirmDialogView.find(parser, "找不到").isEmpty());
    }

    @Test
    public void fontSizeStepsStayInTheirRangeAndAreKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored size is in pixels, sp times scaledDensity, so the limits are scaled the same
        // way before comparing.
        float density = activity.getResources().getDisplayMetrics().scaledDensity;
        FontPanelView panel = new FontPanelView(activity, null);
        for (int i = 0; i < 20; i++) {
            // Twenty steps of 2 sp add 40 sp, which pushes past MAX_SP, so the stored size stops
            // at that limit.
            panel.stepTextSize(2);
        }
        assertEquals(FontPanelView.MAX_SP * density, AppConfig.NightModeConfig.getTextSize(activity), 0.01f);
        // A single step of -100 sp goes below MIN_SP, and the size is held at MIN_SP.
        panel.stepTextSize(-100);
        assertEquals(FontPanelView.MIN_SP * density, AppConfig.NightModeConfig.getTextSize(activity), 0.01f);
    }
}
