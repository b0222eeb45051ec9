/*
 * Turns a text height and screen size into PaintArea margins.
 */
package format.epub.paint;

/**
 * A page area given by its text area (textWidth x textHeight) on a screen of screenWidth x
 * screenHeight with left and right margins.
 */
public class PaintConfig extends PaintArea {
    public PaintConfig(int textWidth, int textHeight, int textSize, int screenWidth, int screenHeight, int leftMargin, int rightMargin) {
        // The top margin is 0 and the bottom margin is the rest of the screen, so getTextHeight
        // gives back textHeight: a screen 1920 high with text 1800 high gets a bottom margin of
        // 120.
        super(screenWidth, screenHeight, textSize, leftMargin, rightMargin, 0,
                Math.max(0, screenHeight - textHeight));
    }
}
