/*
 * Grows the bounds by union; the first non-empty rectangle replaces the initial empty one, and
 * empty rectangles change nothing.
 */
package format.epub.view.style;

import android.graphics.RectF;

/** A text style in use on a page, with the bounds of what it covers there. */
public class TextStyle {
    private final RectF bounds = new RectF();

    public RectF getBounds() {
        return bounds;
    }

    public void unionBounds(RectF r) {
        bounds.union(r);
    }
}
