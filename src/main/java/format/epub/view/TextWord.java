/*
 * Refers to a word as a range of a char array, data[offset, offset + length), without copying it;
 * toString builds a new String from just that range.
 */
package format.epub.view;

/** A word (or one CJK char) of a paragraph, as a slice of the paragraph's chars. */
public final class TextWord extends TextElement {
    public final char[] data;
    public final int offset;
    public final int length;
    /** Index of the word's first char in its paragraph's text. */
    public final int paragraphOffset;
    private boolean placeholder;

    /**
     * The array is kept by reference, so later changes to it show in the word.
     */
    public TextWord(char[] data, int offset, int length, int paragraphOffset) {
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.paragraphOffset = paragraphOffset;
    }

    /** A word that only keeps a place (no text of the book); not added to the touch areas. */
    public boolean isPlaceholder() {
        return placeholder;
    }

    @Override
    public String toString() {
        return new String(data, offset, length);
    }
}
