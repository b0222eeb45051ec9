/*
 * A drawn element with its box in page pixels and two book positions. Callers fill in the box and
 * positions after construction, and contains hit-tests a point against the box.
 */
package format.epub.view;

/** Where an element was drawn on the page, and the place in the book of the line it is in. */
public class TextElementArea {
    public final TextElement element;
    public float xStart;
    public float xEnd;
    public float yStart;
    public float yEnd;
    /**
     * Both positions are 0 until their setters are called.
     */
    private long startPosition;
    private long endPosition;

    public TextElementArea(TextElement element) {
        this.element = element;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public boolean contains(float x, float y) {
        // Edges are inclusive, so a point on the border counts as inside; a box whose start lies
        // past its end contains nothing.
        return x >= xStart && x <= xEnd && y >= yStart && y <= yEnd;
    }
}
