/*
 * Pushes a reader text size into the shared paint that epub pages are measured and drawn with.
 */
package format.epub.common.utils;

import format.epub.view.ViewResources;

/** Settings of epub pages that the reader applies while a book is open. */
public final class EpubSettings {
    private EpubSettings() {
    }

    /** The text size in pixels that epub text is measured and drawn with (ignored unless positive). */
    public static void apply(int textSize) {
        // A zero or negative size leaves the paint's current size in place.
        if (textSize > 0) {
            ViewResources.getTextPaint().setTextSize(textSize);
        }
    }
}
