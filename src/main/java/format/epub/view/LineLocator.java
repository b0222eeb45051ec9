/*
 * Splits one paragraph of a TextModel into TextWord elements and moves between paragraphs. Each
 * locator holds a model, a paragraph index and that paragraph's element list. The list comes from
 * ViewCache when it is there; otherwise split builds it and stores it for later locators.
 * PageCursor and PageRenderer walk a chapter with next and previous, and the offset methods map
 * between chars and element indexes.
 */
package format.epub.view;

import format.epub.common.text.model.TextModel;
import format.epub.common.text.model.TextParagraph;

import java.util.ArrayList;
import java.util.List;

/**
 * A paragraph of a text model split into elements: one TextWord per Latin word (a run of chars
 * up to white space) and per CJK char. White space between words is not an element.
 */
public final class LineLocator {
    private final TextModel model;
    private final int index;
    private final List<TextElement> elements;

    private LineLocator(TextModel model, int index) {
        this.model = model;
        this.index = index;
        // The cache is asked, and written, only for a valid model and index; any other locator
        // gets an empty list that is never cached.
        List<TextElement> e = model == null || index < 0 || index >= model.getParagraphCount() ? null : ViewCache.get(model, index);
        if (e == null) {
            e = split(model, index);
            if (model != null && index >= 0 && index < model.getParagraphCount()) {
                ViewCache.put(model, index, e);
            }
        }
        this.elements = e;
    }

    public static LineLocator create(TextModel model, int index) {
        return new LineLocator(model, index);
    }

    public static LineLocator locate(TextModel model, int index) {
        return create(model, index);
    }

    private static boolean isCjk(char c) {
        // Every char at or above 0x2E80 is treated as a word of its own, with no white space
        // needed around it.
        return c >= 0x2E80;
    }

    private static List<TextElement> split(TextModel model, int index) {
        List<TextElement> list = new ArrayList<>();
        if (model == null || index < 0 || index >= model.getParagraphCount()) {
            return list;
        }
        char[] t = model.getParagraph(index).getText();
        int i = 0;
        while (i < t.length) {
            char c = t[i];
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (isCjk(c)) {
                // A single-char word at its own paragraph offset.
                list.add(new TextWord(t, i, 1, i));
                i++;
                continue;
            }
            int s = i;
            // A non-CJK run ends at white space or at the first CJK char: "Hi 你好" gives "Hi" at 0,
            // "你" at 3 and "好" at 4.
            while (i < t.length && !Character.isWhitespace(t[i]) && !isCjk(t[i])) {
                i++;
            }
            list.add(new TextWord(t, s, i - s, s));
        }
        return list;
    }

    public TextModel getModel() {
        return model;
    }

    public int getIndex() {
        return index;
    }

    public TextParagraph getParagraph() {
        return model.getParagraph(index);
    }

    public int getElementCount() {
        return elements.size();
    }

    public TextElement getElement(int i) {
        return elements.get(i);
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public boolean isFirst() {
        return index <= 0;
    }

    public boolean isLast() {
        // A locator without a model counts as the last one, so next returns null.
        return model == null || index >= model.getParagraphCount() - 1;
    }

    /** True on a paragraph that closes a section. */
    public boolean isEndOfSection() {
        return model != null && index >= 0 && index < model.getParagraphCount()
                && getParagraph().getKind() == TextParagraph.KIND_END_OF_SECTION;
    }

    /** True when there is no text at or after this paragraph's start. */
    public boolean isEndOfText() {
        // Paragraphs of zero length don't count as text, so a locator on one followed only by
        // empty ones is at the end.
        if (model == null || index >= model.getParagraphCount()) {
            return true;
        }
        for (int i = index; i < model.getParagraphCount(); i++) {
            if (model.getParagraph(i).getTextLength() > 0) {
                return false;
            }
        }
        return true;
    }

    public LineLocator next() {
        // Each step builds a new locator, and its elements come from ViewCache when that paragraph
        // was split before.
        return isLast() ? null : new LineLocator(model, index + 1);
    }

    public LineLocator previous() {
        return isFirst() ? null : new LineLocator(model, index - 1);
    }

    /** Char offset in the paragraph where element elementIndex starts (the text length past the last). */
    public int getTextOffset(int elementIndex) {
        if (elementIndex >= 0 && elementIndex < elements.size()) {
            TextElement e = elements.get(elementIndex);
            if (e instanceof TextWord) {
                return ((TextWord) e).paragraphOffset;
            }
        }
        // Past the last element, or for a non-word element, this gives the paragraph length: for
        // "Hi 你好", index 3 gives 5. An invalid locator gives 0.
        return model == null || index < 0 || index >= model.getParagraphCount() ? 0 : getParagraph().getTextLength();
    }

    /** The element that holds char offset charOffset of the paragraph (the next one after white space); -1 past the end. */
    public int findElementIndex(int charOffset) {
        // Returns the first word that ends after the offset, so an offset on white space gives the
        // following word: in "Hi 你好", offset 2 gives 1. Offset 5 gives -1, and non-word elements
        // are never returned.
        for (int i = 0; i < elements.size(); i++) {
            TextElement e = elements.get(i);
            if (e instanceof TextWord) {
                TextWord w = (TextWord) e;
                if (charOffset < w.paragraphOffset + w.length) {
                    return i;
                }
            }
        }
        return -1;
    }
}
