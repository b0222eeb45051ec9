package com.qq.reader.readengine.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.utils.charset.CharsetUtil;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.readengine.kernel.pagination.EpubPageEngine;
import com.qq.reader.readengine.kernel.pagination.PagedBookCore;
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

/** A text book opened from a file the test writes: first page, turning, reopening where left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCoreTxtTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        int code = BookUtils.getEncoding(f.getPath());
        BookTxt book = new BookTxt(f.getName(), f.getPath(), "", code, "", 0L);
        ReaderSettings settings = new ReaderSettings();
        settings.setSize(480, 800);
        BookCore core = new BookCore(settings);
        core.setInput(new TxtFileParser(book));
        return core;
    }

    @Test
    public void gbkAndUtf8BooksShowTheirFirstPageAndTurnBothWays() throws Exception {
        for (String cs : new String[]{"GBK", "UTF-8"}) {
            File f = write("book-" + cs + ".txt", cs);
            assertEquals(cs, cs.equals("GBK") ? CharsetUtil.GBK : CharsetUtil.UTF8, BookUtils.getEncoding(f.getPath()));
            BookCore core = open(f);
            assertTrue(core.openMark(null));
            String first = core.getPageText();
            assertTrue(cs + ": " + first, first.startsWith("第一章 开始\n这是第0段，天地玄黄"));
            assertFalse(core.hasPrevPage());

            assertTrue(core.nextPage());
            String second = core.getPageText();
            assertNotEquals(first, second);
            assertTrue(second.contains("宇宙洪荒") || second.contains("段"));
            assertTrue(core.prevPage());
            assertEquals(first, core.getPageText());
        }
    }

    @Test
    public void reopeningTheBookLandsOnThePageLeft() throws Exception {
        File f = write("again.txt", "UTF-8");
        BookCore core = open(f);
        core.openMark(MarkDao.getInstance().getMark(f.getPath(), true));
        core.nextPage();
        core.nextPage();
        String left = core.getPageText();
        MarkDao.getInstance().saveMark(core.getExitMark(), true);

        BookCore again = open(f);
        Mark mark = MarkDao.getInstance().getMark(f.getPath(), true);
        assertTrue(again.openMark(mark));
        assertEquals(left, again.getPageText());
    }

    @Test
    public void aBookmarkAddedShowsInTheBooksListUntilRemoved() throws Exception {
        File f = write("marks.txt", "GBK");
        BookCore core = open(f);
        core.openMark(null);
        core.nextPage();
        UserMark mark = (UserMark) core.createMark(Mark.TYPE_USER);
        assertTrue(MarkDao.getInstance().addMark(mark));
        assertFalse(MarkDao.getInstance().addMark(mark));

        java.util.List<UserMark> list = MarkDao.getInstance().getBookMarks(f.getPath());
        assertEquals(1, list.size());
        assertEquals(core.getCurrentLocation().getPoint(), list.get(0).getStartPoint());
        assertTrue(list.get(0).getDescriptionStr(), core.getPageText().startsWith(list.get(0).getDescriptionStr()));
        assertTrue(MarkDao.getInstance().deleteMark(list.get(0)));
        assertTrue(MarkDao.getInstance().getBookMarks(f.getPath()).isEmpty());
    }

    @Test
    public void readingAloudGoesOnPastTheShownPageInBookOrder() throws Exception {
        BookCore core = open(write("aloud.txt", "UTF-8"));
        core.openMark(null);
        long pageEnd = core.getCurrentPage().getEndPoint();
        com.qq.reader.plugin.tts.SpeakPosition position = core.getSpeakPosition();
        com.qq.reader.plugin.tts.model.TtsSentence s = position.nextSentence();
        assertEquals("第一章 开始", s.getText());
        long last = -1;
        while (s != null && s.getStartOffset() < pageEnd) {
            assertTrue(s.getStartOffset() >= last && s.getEndOffset() > s.getStartOffset());
            last = s.getStartOffset();
            s = position.nextSentence();
        }
        assertTrue("a sentence after the shown page", s != null && s.getStartOffset() >= pageEnd);
        assertEquals(pageEnd, core.getCurrentPage().getEndPoint());
    }

    @Test
    public void aPayPageStandsForThePageUntilItsChapterCanBeRead() throws Exception {
        BookCore core = open(write("pay.txt", "GBK"));
        core.openMark(null);
        core.getPayPageManager().setStatus(1003);
        assertEquals(999, core.getPageType());
        core.showPayPage(4);
        assertEquals(1003, core.getPageProvider().getCurrentPage().getPageType());
        core.updatePageState();
        assertEquals(1003, core.getPageType());
        core.getPayPageManager().setStatus(999);
        core.updatePageState();
        assertEquals(999, core.getPageType());
        core.setPageState(3);
        assertEquals(0, core.getPayPageKind());
    }

    @Test
    public void missingFilesDoNotOpen() {
        String txt = new File(tmp.getRoot(), "gone.txt").getPath();
        try {
            new TxtFileParser(new BookTxt("gone.txt", txt, "", -1, "", 0L));
            throw new AssertionError("a parser of a missing file");
        } catch (java.io.FileNotFoundException expected) {
        }

        String epub = new File(tmp.getRoot(), "gone.epub").getPath();
        PagedBookCore paged = new PagedBookCore(new ReaderSettings());
        paged.setInput(new EpubPageEngine(epub, 0));
        assertFalse(paged.openMark(null));
    }
}
