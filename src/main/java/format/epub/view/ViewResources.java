/*
 * Lazily builds one anti-aliased paint at size 42 and hands out that same instance each time.
 * setTextPaint swaps the instance, and clear drops it so the next get rebuilds the default.
 */
package format.epub.view;

import android.text.TextPaint;

/** The paint that epub text is measured and drawn with (its size follows the reader's setting). */
public final class ViewResources {
    private static final float DEFAULT_TEXT_SIZE = 42f;
    private static TextPaint textPaint;

    private ViewResources() {
    }

    public static synchronized TextPaint getTextPaint() {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(DEFAULT_TEXT_SIZE);
        }
        return textPaint;
    }

    /**
     * Contexts copy the paint, so a swap reaches them only when they call reset.
     */
    public static synchronized void setTextPaint(TextPaint paint) {
        textPaint = paint;
    }

    public static synchronized void clear() {
        textPaint = null;
    }
}
