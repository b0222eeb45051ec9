/*
 * Exercises BookCore on plain-text files written into a temporary folder. Each file holds the same
 * heading plus sixty lines, encoded as UTF-8 or GBK. open reads the file's encoding code from
 * BookUtils and wraps the file in a TxtFileParser, with settings sized to a 480 by 800 page. One
 * test walks the speak position's sentences across the end of the shown page. The other moves the
 * pay-page state through status codes and checks the page type after each step.
 */
package com.qq.reader.readengine.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.fileparse.TxtFileParser;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.model.BookUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

/** A text book opened from a file the test writes: reading aloud past the page, and the pay page standing for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCoreTxtTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Lines end with \r\n, and the sixty lines run past one 480 by 800 page, which the first test
     * relies on.
     */
    private static String text() {
        StringBuilder sb = new StringBuilder("第一章 开始\r\n");
        for (int i = 0; i < 60; i++) {
            sb.append("这是第").append(i).append("段，天地玄黄，宇宙洪荒。日月盈昃，辰宿列张。\r\n");
        }
        return sb.toString();
    }

    private File write(String name, String charset) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text().getBytes(Charset.forName(charset)));
        }
        return f;
    }

    private BookCore open(File f) throws Exception {
        // The encoding code comes from BookUtils for this path rather than being fixed by the
        // test, so the UTF-8 and GBK files open through the same steps.
        int code = BookUtils.getEncoding(f.getPath());
        BookTxt book = new BookTxt(f.getName(), f.getPath(), "", code, "", 0L);
        ReaderSettings settings = new ReaderSettings();
        settings.setSize(480, 800);
        BookCore core = new BookCore(settings);
        core.setInput(new TxtFileParser(book));
        return core;
    }

    @Test
    public void readingAloudGoesOnPastTheShownPageInBookOrder() throws Exception {
        BookCore core = open(write("aloud.txt", "UTF-8"));
        // A null mark opens at the book's start; the first sentence being the heading shows this.
        core.openMark(null);
        long pageEnd = core.getCurrentPage().getEndPoint();
        com.qq.reader.plugin.tts.SpeakPosition position = core.getSpeakPosition();
        com.qq.reader.plugin.tts.model.TtsSentence s = position.nextSentence();
        assertEquals("第一章 开始", s.getText());
        long last = -1;
        // Start offsets may not go backwards, and each sentence must span at least one position.
        // The loop stops at the first sentence that starts at or past the page end.
        while (s != null && s.getStartOffset() < pageEnd) {
            assertTrue(s.getStartOffset() >= last && s.getEndOffset() > s.getStartOffset());
            last = s.getStartOffset();
            s = position.nextSentence();
        }
        assertTrue("a sentence after the shown page", s != null && s.getStartOffset() >= pageEnd);
        // Reading sentences beyond the page must not turn the shown page: its end point is
        // unchanged.
        assertEquals(pageEnd, core.getCurrentPage().getEndPoint());
    }

    @Test
    public void aPayPageStandsForThePageUntilItsChapterCanBeRead() throws Exception {
        BookCore core = open(write("pay.txt", "GBK"));
        core.openMark(null);
        // Setting status 1003 alone leaves the page type at 999. showPayPage(4) then puts a page
        // of type 1003 into the provider.
        core.getPayPageManager().setStatus(1003);
        assertEquals(999, core.getPageType());
        core.showPayPage(4);
        assertEquals(1003, core.getPageProvider().getCurrentPage().getPageType());
        // updatePageState takes the pay manager's status as the page type: it reads 1003 while
        // that status holds, and returns to 999 once the status is 999.
        core.updatePageState();
        assertEquals(1003, core.getPageType());
        core.getPayPageManager().setStatus(999);
        core.updatePageState();
        assertEquals(999, core.getPageType());
        // Page state 3 leaves the pay page kind at 0.
        core.setPageState(3);
        assertEquals(0, core.getPayPageKind());
    }
}
