/*
 * A mutable rectangle with public edges that callers set and read directly.
 */
package format.epub.view;

/** The rectangle a paragraph takes on the page, in view pixels (left, top, right, bottom). */
public class ParagraphBounds {
    public float left;
    public float top;
    public float right;
    public float bottom;

    /**
     * All four edges start at 0.
     */
    public ParagraphBounds() {
    }

    public ParagraphBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
