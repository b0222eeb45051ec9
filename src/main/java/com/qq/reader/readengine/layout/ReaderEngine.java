/*
 * Paginates a stream-parsed book by byte offsets. layoutPage reads paragraphs from
 * StreamFileParser, breaks them with TextLineBreaker at the settings' text width and stacks lines
 * until the next would overflow the text height. findPreviousPageStart walks paragraphs backwards
 * with the same breaking and heights, so turning back and forward agree. The static volatile
 * enabled flag is shared by all instances and threads.
 */
package com.qq.reader.readengine.layout;

import android.text.TextPaint;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.fileparse.StreamFileParser;
import com.qq.reader.readengine.kernel.PageContext;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.kernel.page.PageList;
import com.qq.reader.readengine.model.IBook;

import format.epub.view.TextElementArea;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the pages of a stream book: from a byte offset, paragraph by paragraph, line by line,
 * until the text area is full. Each line is a PageItem (type 0) whose start and end are byte
 * offsets in the file.
 */
public class ReaderEngine {
    private static volatile boolean enabled = true;

    /** Whether chapter-end comment blocks are laid out. */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /** Back to the defaults before a book is opened. */
    public static void reset() {
        enabled = true;
    }

    private final ReaderSettings settings;

    public ReaderEngine(ReaderSettings settings) {
        this.settings = settings;
    }

    public ReaderSettings getSettings() {
        return settings;
    }

    /**
     * One broken line with its char x positions and its byte range in the file; paragraphEnd marks
     * a paragraph's last line, which gets the extra paragraph spacing.
     */
    private static class Line {
        final String text;
        final long start;
        final long end;
        final boolean paragraphEnd;
        final float[] positions;

        Line(String text, long start, long end, boolean paragraphEnd, float[] positions) {
            this.text = text;
            this.start = start;
            this.end = end;
            this.paragraphEnd = paragraphEnd;
            this.positions = positions;
        }
    }

    private List<Line> lines(StreamFileParser.Paragraph p, TextPaint paint) {
        List<Line> out = new ArrayList<>();
        List<int[]> ranges = TextLineBreaker.breakText(p.text, settings.getTextWidth(), paint);
        for (int k = 0; k < ranges.size(); k++) {
            int[] r = ranges.get(k);
            boolean last = k == ranges.size() - 1;
            long s = p.offsetOf(r[0]);
            // The last line ends at p.end rather than at the offset of its last char, so
            // consecutive lines cover the file without gaps between paragraphs.
            long e = last ? p.end : p.offsetOf(r[1]);
            out.add(new Line(p.text.substring(r[0], r[1]), s, e, last,
                    TextLineBreaker.positions(p.text, r[0], r[1], paint)));
        }
        return out;
    }

    private float heightOf(Line line) {
        float lh = settings.getLineHeight();
        // A paragraph's last line adds the paragraph spacing as a fraction of the line height:
        // line height 40 and spacing 0.5 give 60.
        return line.paragraphEnd ? lh + lh * settings.getParagraphSpacing() : lh;
    }

    /** The page that starts at byte offset start; an empty page at the end of the file. */
    public PageList layoutPage(StreamFileParser parser, long start) {
        TextPaint paint = settings.getTextPaint();
        PageList page = new PageList();
        // Offsets before the data start move up to it; the end point starts equal to the start, so
        // a page with no lines has start equal to end.
        start = Math.max(start, parser.getDataStart());
        page.setStartPoint(start);
        page.setEndPoint(start);
        float limit = settings.getTextHeight();
        float y = 0;
        float textHeight = paint.descent() - paint.ascent();
        // Layout begins at the start of the paragraph holding start, so that paragraph breaks into
        // the same lines as it did on the page before.
        long pos = parser.findParagraphStart(start);
        boolean full = false;
        while (!full) {
            StreamFileParser.Paragraph p = parser.readParagraph(pos);
            if (p == null) {
                break;
            }
            for (Line line : lines(p, paint)) {
                // Lines wholly before start are skipped; a line that starts before start but ends
                // after it is kept.
                if (line.end <= start && line.start < start) {
                    continue;
                }
                // The fit test uses the glyph height, not the line spacing, and the first line is
                // always placed, so every page advances even when one line is taller than the
                // area.
                if (y + textHeight > limit && page.getItemCount() > 0) {
                    full = true;
                    break;
                }
                PageContext pc = new PageContext(line.text);
                pc.setType(0);
                pc.setTop(y);
                pc.setHeight(textHeight);
                pc.setPositions(line.positions);
                pc.setStartPosition(line.start);
                pc.setEndPosition(line.end);
                pc.setParagraphEnd(line.paragraphEnd);
                PageItem item = new PageItem(pc);
                for (int i = 0; i < line.text.length(); i++) {
                    item.getElementAreas().add(new TextElementArea(null));
                }
                page.addItem(item);
                page.setEndPoint(line.end);
                y += heightOf(line);
            }
            pos = p.end;
        }
        // Author words are tried only when the paragraphs ran out at the end of the file, never
        // after a page filled up.
        if (!full && isEnabled()) {
            addAuthorWords(parser, page, y, paint);
        }
        return page;
    }

    /**
     * The chapter's last page: the author's words (IBook.getAuthorWords) follow its text, an author
     * row (type 106) and their lines, where they fit on the page.
     */
    private void addAuthorWords(StreamFileParser parser, PageList page, float y, TextPaint paint) {
        IBook book = parser.getBook();
        JSONObject words = book == null ? null : book.getAuthorWords(book.getCurIndex());
        if (words == null) {
            return;
        }
        float textHeight = paint.descent() - paint.ascent();
        float rowHeight = DensityUtil.dp2px(56.0F);
        List<int[]> ranges = TextLineBreaker.breakText(words.optString("words"), settings.getTextWidth(), paint);
        // All or nothing: the row and every line must fit below y. For example, height 1600, y
        // 1200, a 168 px row and 5 lines of 50 px make 1618, so nothing is added.
        if (y + rowHeight + ranges.size() * settings.getLineHeight() > settings.getTextHeight()) {
            return;
        }
        long end = parser.getFileLength();
        PageContext row = new PageContext("");
        row.setType(106);
        row.setTop(y);
        row.setHeight(rowHeight);
        // The row and the word lines all use the file length as start and end, and the page's end
        // point is left unchanged.
        row.setStartPosition(end);
        row.setEndPosition(end);
        page.addItem(new PageItem(row));
        y += rowHeight;
        String text = words.optString("words");
        for (int[] r : ranges) {
            PageContext pc = new PageContext(text.substring(r[0], r[1]));
            pc.setType(0);
            pc.setTop(y);
            pc.setHeight(textHeight);
            pc.setPositions(TextLineBreaker.positions(text, r[0], r[1], paint));
            pc.setStartPosition(end);
            pc.setEndPosition(end);
            PageItem item = new PageItem(pc);
            for (int i = r[0]; i < r[1]; i++) {
                item.getElementAreas().add(new TextElementArea(null));
            }
            page.addItem(item);
            y += settings.getLineHeight();
        }
    }

    /**
     * Start of the page before the one that starts at pageStart: the lines before it, walking
     * back, as many as fill the text area.
     */
    public long findPreviousPageStart(StreamFileParser parser, long pageStart) {
        TextPaint paint = settings.getTextPaint();
        long dataStart = parser.getDataStart();
        if (pageStart <= dataStart) {
            return dataStart;
        }
        float limit = settings.getTextHeight();
        float textHeight = paint.descent() - paint.ascent();
        List<Line> before = new ArrayList<>();
        long p = pageStart;
        float total = 0;
        while (p > dataStart && total < limit) {
            // Each pass reads the paragraph holding the byte before p and keeps only its lines
            // starting before pageStart; collecting stops once their total height reaches the text
            // height.
            long ps = parser.findParagraphStart(p - 1);
            StreamFileParser.Paragraph para = parser.readParagraph(ps);
            if (para == null) {
                break;
            }
            List<Line> ls = new ArrayList<>();
            for (Line line : lines(para, paint)) {
                if (line.start < pageStart) {
                    ls.add(line);
                }
            }
            before.addAll(0, ls);
            for (Line line : ls) {
                total += heightOf(line);
            }
            // Stops when the paragraph found does not begin before p, so the walk ends even if the
            // parser cannot go further back.
            if (ps >= p) {
                break;
            }
            p = ps;
        }
        // take lines from the end while they fit
        float y = 0;
        long start = pageStart;
        // Lines are taken from the end while the next still fits by glyph height. With a 1000 px
        // area, 40 px glyphs and 50 px lines, twenty lines fit and the twenty-first stops at y
        // 1000.
        for (int i = before.size() - 1; i >= 0; i--) {
            Line line = before.get(i);
            float h = heightOf(line);
            if (y + textHeight > limit) {
                break;
            }
            y += h;
            start = line.start;
        }
        return Math.max(start, dataStart);
    }
}
