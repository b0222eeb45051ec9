/*
 * An immutable record of a view's size and four margins. Unlike PaintArea, it derives nothing and
 * stores every value as given, with no clamping, so negative or oversized margins pass through
 * unchanged.
 */
package format.epub.paint;

/** The view an epub page is painted into: its size and margins. */
public class ZLPaintContext {
    private final int width;
    private final int height;
    private final int leftMargin;
    private final int rightMargin;
    private final int topMargin;
    private final int bottomMargin;

    /**
     * The margin arguments run left, right, top, bottom, the same order as PaintArea's margins.
     */
    public ZLPaintContext(int width, int height, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
        this.width = width;
        this.height = height;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }
}
