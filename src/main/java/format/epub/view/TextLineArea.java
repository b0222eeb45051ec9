/*
 * Holds a text line's page rectangle as four public, mutable float edges.
 */
package format.epub.view;

/** The rectangle a line of text takes on the page, in view pixels. */
public class TextLineArea {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
