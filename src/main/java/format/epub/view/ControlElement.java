/*
 * A text element that carries only a kind byte.
 */
package format.epub.view;

/** A mark in a paragraph that shows no text (style change, note marker). */
public final class ControlElement extends TextElement {
    public static final byte KIND_MARKER = 1;
    public final byte kind;

    public ControlElement(byte kind) {
        this.kind = kind;
    }
}
