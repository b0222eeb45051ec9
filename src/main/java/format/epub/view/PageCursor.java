/*
 * A mutable place in a chapter: a shared LineLocator plus an element index and a char index within
 * that element. A null line means no place. Element indexes run from 0 to the paragraph's element
 * count, and the count means the paragraph's end. The move methods keep indexes in that range and
 * reset the char index whenever the element changes.
 */
package format.epub.view;

import com.qq.reader.readengine.kernel.PagePosition;

/**
 * A movable place in a chapter: a paragraph (its LineLocator) and an element in it. The element
 * index equal to the paragraph's element count is the paragraph's end.
 */
public final class PageCursor implements PagePosition {
    private LineLocator line;
    private int elementIndex;
    private int charIndex;

    public PageCursor() {
    }

    public PageCursor(LineLocator line) {
        this.line = line;
    }

    public boolean isNull() {
        return line == null;
    }

    public void reset() {
        line = null;
        elementIndex = 0;
        charIndex = 0;
    }

    public void setCursor(PageCursor other) {
        if (other == null) {
            reset();
            return;
        }
        // The locator is shared, not copied, and only the two indexes are duplicated.
        line = other.line;
        elementIndex = other.elementIndex;
        charIndex = other.charIndex;
    }

    public void set(PageCursor other) {
        setCursor(other);
    }

    public LineLocator getParagraphCursor() {
        return line;
    }

    public LineLocator getLine() {
        return line;
    }

    @Override
    public int getParagraphIndex() {
        return line == null ? 0 : line.getIndex();
    }

    @Override
    public int getElementIndex() {
        return elementIndex;
    }

    @Override
    public int getCharIndex() {
        return charIndex;
    }

    public void moveTo(int elementIndex, int charIndex) {
        if (line == null) {
            return;
        }
        // The element index is clamped to 0..count, and a char index is kept only inside an
        // element: with 3 elements, moveTo(7, 2) gives element 3 and char 0.
        this.elementIndex = Math.max(0, Math.min(elementIndex, line.getElementCount()));
        this.charIndex = this.elementIndex < line.getElementCount() ? charIndex : 0;
    }

    public void moveToParagraph(int paragraph) {
        if (line != null && paragraph != line.getIndex()) {
            // Builds the new locator from the current one's model. The indexes are reset to 0 even
            // when the paragraph is unchanged.
            line = LineLocator.create(line.getModel(), paragraph);
        }
        elementIndex = 0;
        charIndex = 0;
    }

    public void moveToPreviousParagraph() {
        // On the first paragraph nothing changes, including the element index.
        if (line != null && !line.isFirst()) {
            line = line.previous();
            elementIndex = 0;
            charIndex = 0;
        }
    }

    public void moveToParagraphEnd() {
        if (line != null) {
            elementIndex = line.getElementCount();
            charIndex = 0;
        }
    }

    public boolean isStartOfParagraph() {
        return elementIndex == 0 && charIndex == 0;
    }

    public boolean isEndOfParagraph() {
        // No line counts as the end, so loops over elements stop at once.
        return line == null || elementIndex >= line.getElementCount();
    }

    /**
     * True only at the very start of a paragraph with no element in any paragraph before it; it
     * checks this by stepping back over previous locators.
     */
    public boolean isStartOfText() {
        if (line == null) {
            return true;
        }
        if (!isStartOfParagraph()) {
            return false;
        }
        LineLocator p = line;
        while (p != null && !p.isFirst()) {
            p = p.previous();
            if (p != null && !p.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public TextElement getElement() {
        // Precondition: a line is set and the cursor is not at the paragraph's end, or the list
        // lookup throws.
        return line.getElement(elementIndex);
    }

    public void nextElement() {
        if (!isEndOfParagraph()) {
            elementIndex++;
            charIndex = 0;
        }
    }

    /** Moves to the start of the next paragraph; false on the last one. */
    public boolean nextParagraph() {
        // On success the cursor is at the start of the next paragraph even if that paragraph is
        // empty.
        if (line == null || line.isLast()) {
            return false;
        }
        line = line.next();
        elementIndex = 0;
        charIndex = 0;
        return true;
    }
}
