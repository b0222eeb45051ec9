/*
 * One laid-out line, holding copies of the cursors where it starts and ends. It also keeps the
 * line's text, the x positions of its chars, and its text height and full height. PageRenderer
 * builds these and sets each one's top as it stacks lines down the page.
 */
package format.epub.view;

/**
 * One laid-out line of a page: where it starts and ends in the chapter, its text, the x of each
 * of its chars and its height.
 */
public class PageElement {
    private final PageCursor startCursor = new PageCursor();
    private final PageCursor endCursor = new PageCursor();
    private final String text;
    /**
     * Two slots per char of text: the renderer writes each char's x into the even slots, and the
     * odd slots stay 0.
     */
    private final float[] positions;
    private final float height;
    private final float totalHeight;
    /**
     * y of the line below the page's text top, set when the line is placed on a page.
     */
    private float top;

    public PageElement(PageCursor start, PageCursor end, String text, float[] positions, float height, float totalHeight) {
        // The cursors are copied into the element's own, so later moves of the given cursors don't
        // change this line's range.
        this.startCursor.setCursor(start);
        this.endCursor.setCursor(end);
        this.text = text;
        this.positions = positions;
        this.height = height;
        this.totalHeight = totalHeight;
    }

    public PageCursor getStartCursor() {
        return startCursor;
    }

    public PageCursor getEndCursor() {
        return endCursor;
    }

    public boolean isLine() {
        return true;
    }

    /** Height of the line's text. */
    public float getHeight() {
        return height;
    }

    /** Height the line takes on the page, with its spacing. */
    public float getTotalHeight() {
        return totalHeight;
    }

    /** True for the last line of the chapter's text. */
    public boolean isEndOfText() {
        // True when the line ends at the end of the chapter's last paragraph.
        return endCursor.isEndOfParagraph() && endCursor.getParagraphCursor().isLast();
    }

    public String getText() {
        return text;
    }

    public float[] getPositions() {
        return positions;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }
}
