/*
 * One paragraph as a kind byte and its own char array, the unit that TextModel sums lengths over
 * and that LineLocator splits into words.
 */
package format.epub.common.text.model;

/** One paragraph of a chapter: its kind and its text (white space collapsed). */
public class TextParagraph {
    public static final byte KIND_TEXT = 0;
    public static final byte KIND_TITLE = 1;
    /** Marks the end of a section; a page does not start before it. */
    public static final byte KIND_END_OF_SECTION = 0x04;

    private final byte kind;
    private final char[] text;

    public TextParagraph(byte kind, String text) {
        this.kind = kind;
        // The String's chars are copied into a new array, and a null text throws a
        // NullPointerException here.
        this.text = text.toCharArray();
    }

    public byte getKind() {
        return kind;
    }

    public char[] getText() {
        return text;
    }

    public int getTextLength() {
        return text.length;
    }
}
