package com.qq.reader.readengine.kernel;

/**
 * One block of a page: a text line (type 0, or 1 for lines drawn in the configured style) or a
 * block of another kind (105 chapter-end comments, 107 signature, 110 statistics). Holds the line's
 * text, the x of each char (pairs x,y in positions), its top and its start and end in the book.
 */
public class PageContext {
    private String text;
    private int type;
    private float top;
    private float height;
    private float marginTop;
    private float[] positions = new float[0];
    private long startPosition;
    private long endPosition;

    public PageContext(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public float[] getPositions() {
        return positions;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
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

    /** The page's code: the kind of this block (layers show on some kinds, e.g. 107). */
    public int getPagePosition() {
        return type;
    }

    /** True for the last line of a paragraph. */
    private boolean paragraphEnd;

    public boolean isParagraphEnd() {
        return paragraphEnd;
    }

    public void setParagraphEnd(boolean paragraphEnd) {
        this.paragraphEnd = paragraphEnd;
    }
}
