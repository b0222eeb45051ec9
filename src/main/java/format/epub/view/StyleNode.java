/*
 * A linked node holding an untyped style with parent and next links that callers set directly.
 */
package format.epub.view;

/** A style applied over a run of a page, in a tree: its parent's bounds take in its own. */
public class StyleNode {
    public Object style;
    public StyleNode parent;
    public StyleNode next;

    public StyleNode(Object style, StyleNode parent) {
        this.style = style;
        this.parent = parent;
    }
}
