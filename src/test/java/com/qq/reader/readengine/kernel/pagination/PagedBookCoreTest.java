/*
 * Tests PagedBookCore on an EPUB that the test zips into a temporary folder. A container file
 * points at an OPF whose spine lists an image-only cover and two text chapters, one long and one
 * short. The core gets a 480 by 800 page size and an EpubPageEngine over the file's path and
 * length. After openMark(null), getPageText, nextPage and prevPage walk the pages. The second test
 * saves the exit mark through MarkDao, releases the engine, and opens a fresh core from the stored
 * mark.
 */
package com.qq.reader.readengine.kernel.pagination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.readengine.config.ReaderSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An epub the test zips: title read, first page shown, pages turned across chapters, reopened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagedBookCoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Adds one zip entry holding the text as UTF-8 bytes, so the Chinese titles and lines survive.
     */
    private static void put(ZipOutputStream z, String name, String text) throws Exception {
        z.putNextEntry(new ZipEntry(name));
        z.write(text.getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
    }

    /**
     * Builds an XHTML chapter: an h1 title, then n paragraphs, each made of the line, its index, a
     * non-breaking-space entity and "end.". The head title and style must stay out of the page
     * text, because the tests expect each page to begin with the h1 on its own line.
     */
    private static String chapter(String title, String line, int n) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!DOCTYPE html>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>x</title><style>p{}</style></head><body>"
                + "<h1>" + title + "</h1>");
        for (int i = 0; i < n; i++) {
            // With i = 0, a chapter one paragraph reads 春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。0&nbsp;end. The
            // later check for "39 end." needs the entity to come out as an ordinary space.
            sb.append("<p>").append(line).append(i).append("&nbsp;end.</p>\n");
        }
        return sb.append("</body></html>").toString();
    }

    private File epub() throws Exception {
        File f = tmp.newFile("book.epub");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            put(z, "mimetype", "application/epub+zip");
            put(z, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            // The spine orders cover, c1, c2. Hrefs are relative to OEBPS, the folder of
            // content.opf, so c1 resolves to OEBPS/text/ch1.xhtml.
            put(z, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>测试之书</dc:title>"
                    + "<dc:creator>作者甲</dc:creator><dc:language>zh</dc:language></metadata>"
                    + "<manifest><item id=\"cover\" href=\"cover.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"cover\"/><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // The cover holds no text, yet the first page must begin with chapter one's heading,
            // so opening passes over this spine item.
            put(z, "OEBPS/cover.xhtml", "<html><body><img src=\"c.png\"/></body></html>");
            // Forty paragraphs make chapter one span several pages. Chapter two's three short
            // lines fit on one page, which the last nextPage check relies on.
            put(z, "OEBPS/text/ch1.xhtml", chapter("第一章", "春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。", 40));
            put(z, "OEBPS/text/ch2.xhtml", chapter("第二章", "The quick brown fox jumps over the lazy dog ", 3));
        }
        return f;
    }

    private PagedBookCore open(File f) {
        ReaderSettings settings = new ReaderSettings();
        settings.setSize(480, 800);
        PagedBookCore core = new PagedBookCore(settings);
        core.setInput(new EpubPageEngine(f.getPath(), f.length()));
        return core;
    }

    @Test
    public void opensAtTheFirstTextAndTurnsAcrossChapters() throws Exception {
        File f = epub();
        PagedBookCore core = open(f);
        // A null mark opens at the start, and a true result means the book opened.
        assertTrue(core.openMark(null));
        assertEquals("测试之书", core.getBook().getBookName());
        assertEquals("作者甲", core.getBook().getAuthor());
        String first = core.getPageText();
        // Line breaks are removed before the contains check because the page may wrap a paragraph
        // anywhere, for example between 花落知多少。 and 0.
        String flat = first.replace("\n", "");
        assertTrue(first, first.startsWith("第一章\n春眠不觉晓"));
        assertTrue(first, flat.contains("花落知多少。0"));

        assertTrue(core.nextPage());
        String second = core.getPageText();
        // Turning forward and then back must give exactly the first page's text again.
        assertNotEquals(first, second);
        assertTrue(core.prevPage());
        assertEquals(first, core.getPageText());

        int turns = 0;
        // Turns forward until a page starts with chapter two's title or no next page exists. More
        // than one turn means chapter one filled at least two pages, and chapter two began on a
        // page of its own.
        while (!core.getPageText().startsWith("第二章") && core.nextPage()) {
            turns++;
        }
        assertTrue(turns > 1);
        assertTrue(core.getPageText(), core.getPageText().startsWith("第二章\nThe quick"));
        // Chapter two fits on one page and is last in the spine, so nextPage returns false at the
        // book's end.
        assertFalse(core.nextPage());
        assertTrue(core.prevPage());
        // Going back from chapter two lands on chapter one's last page, which holds paragraph 39,
        // the last of forty.
        assertTrue(core.getPageText(), core.getPageText().replace("\n", "").contains("39 end."));
    }

    @Test
    public void reopeningLandsOnThePageLeft() throws Exception {
        File f = epub();
        PagedBookCore core = open(f);
        core.openMark(null);
        // Two turns leave the reader on the third page, so a reopen that fell back to the start
        // would fail the final check.
        core.nextPage();
        core.nextPage();
        String left = core.getPageText();
        // saveMark and getMark below both get true, so the mark is stored and looked up the same
        // way, keyed by the file path.
        MarkDao.getInstance().saveMark(core.getExitMark(), true);
        // The first engine's resources are released before a second core opens the same file.
        core.getInput().releaseResources();

        PagedBookCore again = open(f);
        Mark mark = MarkDao.getInstance().getMark(f.getPath(), true);
        // Opening with the stored mark must succeed and show the same page text that was left.
        assertTrue(again.openMark(mark));
        assertEquals(left, again.getPageText());
    }
}
