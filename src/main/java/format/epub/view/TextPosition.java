/*
 * Immutable position value: the constructor fixes the paragraph, element and char indices, and the
 * getters return them unchanged to callers that work through PagePosition.
 */
package format.epub.view;

import com.qq.reader.readengine.kernel.PagePosition;

/** A fixed place in a chapter: paragraph, element and char. */
public class TextPosition implements PagePosition {
    private final int paragraphIndex;
    private final int elementIndex;
    private final int charIndex;

    /**
     * No range check is made, so negative or out-of-range indices are kept as given.
     */
    public TextPosition(int paragraphIndex, int elementIndex, int charIndex) {
        this.paragraphIndex = paragraphIndex;
        this.elementIndex = elementIndex;
        this.charIndex = charIndex;
    }

    @Override
    public int getParagraphIndex() {
        return paragraphIndex;
    }

    @Override
    public int getElementIndex() {
        return elementIndex;
    }

    @Override
    public int getCharIndex() {
        return charIndex;
    }
}
