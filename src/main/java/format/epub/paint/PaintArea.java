/*
 * An immutable page geometry: the screen size, the margins on each side and the text size. It
 * derives the area left for text from them. Width and height are those of the whole area, and
 * margins are taken off only in the two text-size getters.
 */
package format.epub.paint;

/** The page a chapter is laid out on: its size and margins, and the text size (0: the default). */
public class PaintArea {
    private final int width;
    private final int height;
    private final int textSize;
    private final int leftMargin;
    private final int rightMargin;
    private final int topMargin;
    private final int bottomMargin;

    public PaintArea(int width, int height, int textSize, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
        this.width = width;
        this.height = height;
        this.textSize = textSize;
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

    public int getTextSize() {
        return textSize;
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

    public int getTextWidth() {
        // Clamped to at least 1, so margins wider than the page never give a zero or negative text
        // width: 1080 - 40 - 40 gives 1000, and 100 - 60 - 60 gives 1.
        return Math.max(1, width - leftMargin - rightMargin);
    }

    public int getTextHeight() {
        // Same rule for height: 1920 with margins 0 and 120 gives 1800.
        return Math.max(1, height - topMargin - bottomMargin);
    }
}
