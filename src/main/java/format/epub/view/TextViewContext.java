/*
 * Derives layout metrics for one page from a PaintArea and a private copy of the shared paint.
 * Heights come from the paint's font metrics, while widths and page size come from the area. The
 * copy keeps size changes local, so reset must be called after the shared paint changes before
 * those changes show here.
 */
package format.epub.view;

import android.text.TextPaint;

import format.epub.paint.PaintArea;

/** What a chapter is laid out with: the page area, the paint and the line spacing. */
public class TextViewContext {
    private final PaintArea area;
    private final TextPaint paint;
    private float lineSpacing = 0.5f;
    private float paragraphSpacing = 0.3f;
    private boolean painting;

    public TextViewContext(PaintArea area) {
        this.area = area;
        // The paint is copied, so setting the area's size below never changes the shared paint; an
        // area size of zero or less keeps the shared size.
        this.paint = new TextPaint(ViewResources.getTextPaint());
        if (area.getTextSize() > 0) {
            paint.setTextSize(area.getTextSize());
        }
    }

    public PaintArea getArea() {
        return area;
    }

    public TextPaint getPaint() {
        return paint;
    }

    public int getPageHeight() {
        return area.getTextHeight();
    }

    public int getPageWidth() {
        return area.getTextWidth();
    }

    public float getTextHeight() {
        return paint.descent() - paint.ascent();
    }

    /**
     * With the default 0.5 spacing, a text height of 40 gives a line height of 60.
     */
    public float getLineHeight() {
        return getTextHeight() * (1 + lineSpacing);
    }

    public float getParagraphSpacing() {
        return getTextHeight() * paragraphSpacing;
    }

    public void startPaint() {
        painting = true;
    }

    public void stopPaint() {
        painting = false;
    }

    /** Takes the text size again from the shared paint (after the reader changed it). */
    public void reset() {
        TextPaint shared = ViewResources.getTextPaint();
        paint.set(shared);
        if (area.getTextSize() > 0) {
            paint.setTextSize(area.getTextSize());
        }
    }
}
