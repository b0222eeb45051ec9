/*
 * Holds a chapter's paragraphs and answers where a char offset of the chapter falls. The
 * constructor builds a table of running lengths once, and the length and lookup methods read only
 * that table. Paragraph lengths come from each TextParagraph at that moment. The given list is
 * kept as it is, and later changes to it don't reach the table.
 */
package format.epub.common.text.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of a chapter as paragraphs. Lengths are cumulative: getTextLength(i) is the number of
 * chars in paragraphs 0..i (0 for i < 0).
 */
public class TextModel {
    private final String id;
    private final List<TextParagraph> paragraphs;
    private int[] cumulative = new int[0];

    public TextModel(String id, List<TextParagraph> paragraphs) {
        this.id = id;
        // A null list becomes an empty model, so every method below works with zero paragraphs.
        this.paragraphs = paragraphs == null ? new ArrayList<TextParagraph>() : paragraphs;
        recount();
    }

    public String getId() {
        return id;
    }

    /**
     * Fills cumulative so that slot i is the sum of lengths 0..i: lengths 5, 3 and 4 give [5, 8,
     * 12].
     */
    private void recount() {
        cumulative = new int[paragraphs.size()];
        int t = 0;
        for (int i = 0; i < paragraphs.size(); i++) {
            t += paragraphs.get(i).getTextLength();
            cumulative[i] = t;
        }
    }

    public int getParagraphCount() {
        return paragraphs.size();
    }

    public TextParagraph getParagraph(int index) {
        return paragraphs.get(index);
    }

    public int getTextLength(int index) {
        if (index < 0 || cumulative.length == 0) {
            return 0;
        }
        // Indexes past the end clamp to the last slot, so they return the whole chapter length;
        // with [5, 8, 12], index 9 gives 12.
        return cumulative[Math.min(index, cumulative.length - 1)];
    }

    /** Index of the paragraph that holds char offset length of the chapter (the last if past it). */
    public int findParagraphByTextLength(int length) {
        // Linear scan for the first running length past the offset: with [5, 8, 12], offsets 0 to
        // 4 give 0, offset 5 gives 1, and 12 or more gives the last index, 2; an empty model gives
        // 0.
        for (int i = 0; i < cumulative.length; i++) {
            if (cumulative[i] > length) {
                return i;
            }
        }
        return Math.max(0, cumulative.length - 1);
    }

    public int findParagraphIndex(int length) {
        return findParagraphByTextLength(length);
    }
}
