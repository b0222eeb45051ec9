/*
 * Fills a PageBuffer with the lines of one page, using the paint and sizes of the TextViewContext
 * set beforehand. layoutPage picks the direction from the buffer state. Forward layout starts at
 * the buffer's start cursor and sets its end, and backward layout ends at its end cursor and sets
 * its start. Both get lines from linesOf, which always breaks a paragraph from its first element,
 * and both use the same rule to decide when a page is full. The state is always 1 afterwards.
 */
package format.epub.view;

import android.text.TextPaint;

import com.qq.reader.readengine.kernel.pagination.PageBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out one page of a chapter into a PageBuffer: from its start cursor forward (state 2, set
 * by resetRange) or back from its end cursor (state 3, set by updateRange), line by line, until the
 * page height is filled. The buffer then holds the lines and its exact start and end (state 1).
 */
public class PageRenderer {
    private TextViewContext context;
    private int mode = 2;

    public void setContext(TextViewContext context) {
        this.context = context;
    }

    public TextViewContext getContext() {
        return context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** @param chapter the chapter index the page belongs to */
    public void layoutPage(PageBuffer buffer, int chapter) {
        // Any state other than 3 is laid out forward.
        if (buffer.getState() == 3) {
            layoutBackward(buffer);
        } else {
            layoutForward(buffer);
        }
        buffer.setState(1);
    }

    private void layoutForward(PageBuffer buffer) {
        PageCursor start = new PageCursor();
        // Works on a copy, then writes the moved start back, so the buffer's cursor changes only
        // to its adjusted value.
        start.setCursor(buffer.getStartCursor());
        List<PageElement> pages = buffer.getPages();
        pages.clear();
        if (start.isNull()) {
            return;
        }
        // Skips paragraph ends: a start at the end of paragraph 4 moves to the start of 5. On the
        // last paragraph it stays at the end, which gives an empty page.
        while (start.isEndOfParagraph() && start.nextParagraph()) {
            // skip to the next paragraph with room left
        }
        buffer.getStartCursor().setCursor(start);
        float limit = context.getPageHeight();
        float y = 0;
        PageCursor end = new PageCursor();
        end.setCursor(start);
        LineLocator line = start.getParagraphCursor();
        int from = start.getElementIndex();
        boolean full = false;
        while (line != null && !full) {
            for (PageElement e : linesOf(line, from, line.getElementCount())) {
                // A line is placed while its text height still fits below y, and the first line is
                // always placed, so a very small page still moves forward. With limit 100, line
                // totals of 30 and text height 20, lines go at 0, 30 and 60, and the one at 90
                // stops the page.
                if (y + context.getTextHeight() > limit && !pages.isEmpty()) {
                    full = true;
                    break;
                }
                e.setTop(y);
                pages.add(e);
                y += e.getTotalHeight();
                // The page end follows the end of the last placed line.
                end.setCursor(e.getEndCursor());
            }
            if (!full) {
                if (line.isLast()) {
                    // Running out of paragraphs puts the end at the last paragraph's end, so the
                    // last page reports the end of text.
                    end.setCursor(new PageCursor(line));
                    end.moveToParagraphEnd();
                    break;
                }
                line = line.next();
                from = 0;
            }
        }
        buffer.getEndCursor().setCursor(end);
    }

    private void layoutBackward(PageBuffer buffer) {
        // The buffer's own end cursor is used directly.
        PageCursor end = buffer.getEndCursor();
        List<PageElement> pages = buffer.getPages();
        pages.clear();
        if (end.isNull()) {
            return;
        }
        float limit = context.getPageHeight();
        List<PageElement> before = new ArrayList<>();
        float total = 0;
        LineLocator line = end.getParagraphCursor();
        int to = end.getElementIndex();
        // Collects whole paragraphs backwards until their lines add up to the page height. Each
        // paragraph is broken from its first element, so the line breaks match those of forward
        // layout.
        while (line != null && total < limit) {
            List<PageElement> ls = linesOf(line, 0, to);
            before.addAll(0, ls);
            for (PageElement e : ls) {
                total += e.getTotalHeight();
            }
            line = line.previous();
            // Earlier paragraphs are taken whole, up to their element count.
            to = line == null ? 0 : line.getElementCount();
        }
        float y = 0;
        int first = before.size();
        for (int i = before.size() - 1; i >= 0; i--) {
            if (y + context.getTextHeight() > limit && first < before.size()) {
                break;
            }
            y += before.get(i).getTotalHeight();
            first = i;
        }
        y = 0;
        // Tops are assigned again from the page top, in reading order.
        for (int i = first; i < before.size(); i++) {
            PageElement e = before.get(i);
            e.setTop(y);
            y += e.getTotalHeight();
            pages.add(e);
        }
        if (!pages.isEmpty()) {
            buffer.getStartCursor().setCursor(pages.get(0).getStartCursor());
        } else {
            // With no lines the page is empty, and its start is its end.
            buffer.getStartCursor().setCursor(end);
        }
    }

    /** Lines of the paragraph's elements [from, to). */
    private List<PageElement> linesOf(LineLocator line, int from, int to) {
        List<PageElement> out = new ArrayList<>();
        TextPaint paint = context.getPaint();
        float width = context.getPageWidth();
        // Measured once per call and used as the width of every gap between words.
        float spaceWidth = paint.measureText(" ");
        int i = from;
        while (i < to) {
            int s = i;
            float x = 0;
            StringBuilder text = new StringBuilder();
            List<Float> xs = new ArrayList<>();
            while (i < to) {
                TextElement e = line.getElement(i);
                // A non-word element adds no text but still uses up its index.
                String word = e instanceof TextWord ? e.toString() : "";
                // A gap is added only inside a line and only when the paragraph has white space
                // just before the word, so adjacent CJK chars are drawn without gaps.
                boolean gap = i > s && hasSpaceBefore(line, i);
                float w = paint.measureText(word) + (gap ? spaceWidth : 0);
                // A word that would overflow starts the next line, but the first word of a line is
                // always placed, even when it is wider than the page.
                if (x + w > width && i > s) {
                    break;
                }
                if (gap) {
                    text.append(' ');
                    xs.add(x);
                    x += spaceWidth;
                }
                // Each char gets its own x, measured one char at a time.
                for (int k = 0; k < word.length(); k++) {
                    text.append(word.charAt(k));
                    xs.add(x);
                    x += paint.measureText(word, k, k + 1);
                }
                i++;
            }
            PageCursor a = new PageCursor(line);
            a.moveTo(s, 0);
            PageCursor b = new PageCursor(line);
            // The line covers elements [s, i), and the end cursor sits on the first element of the
            // next line.
            b.moveTo(i, 0);
            float[] pos = new float[xs.size() * 2];
            for (int k = 0; k < xs.size(); k++) {
                pos[k * 2] = xs.get(k);
            }
            boolean last = i >= line.getElementCount();
            // Only a paragraph's last line gets paragraph spacing: with line height 40 and spacing
            // 12 its total is 52, and other lines take 40.
            float total = context.getLineHeight() + (last ? context.getParagraphSpacing() : 0);
            out.add(new PageElement(a, b, text.toString(), pos, context.getTextHeight(), total));
        }
        return out;
    }

    private static boolean hasSpaceBefore(LineLocator line, int i) {
        TextElement e = line.getElement(i);
        if (!(e instanceof TextWord)) {
            return false;
        }
        TextWord w = (TextWord) e;
        // Looks at the paragraph char just before the word's paragraphOffset in its data; a word
        // at offset 0 has no gap.
        return w.paragraphOffset > 0 && Character.isWhitespace(w.data[w.paragraphOffset - 1]);
    }
}
