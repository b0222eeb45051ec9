/*
 * A TextViewContext built from a PaintConfig, used with PageLayouter for page counting.
 */
package format.epub.view;

import format.epub.paint.PaintConfig;

/** A TextViewContext for counting pages in the background. */
public class LayoutContext extends TextViewContext {
    public LayoutContext(PaintConfig config) {
        super(config);
    }
}
