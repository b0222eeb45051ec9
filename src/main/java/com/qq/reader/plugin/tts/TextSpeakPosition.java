/*
 * Cuts one string into sentences lazily: each nextSentence call scans on from where the last one
 * stopped, so the object is used once, front to back.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.TtsSentence;

/**
 * A {@link SpeakPosition} over one text (a page or a chapter): splits it after each sentence end
 * (。！？；… ! ? ; and line breaks) and hands out the non-blank sentences in order, each with its
 * offsets in the chapter (the text's first character standing at startOffset).
 */
public class TextSpeakPosition implements SpeakPosition {
    private static final String SENTENCE_ENDS = "。！？；…!?;\n";

    private final int chapterId;
    private final long startOffset;
    private final String text;
    private int next;

    public TextSpeakPosition(int chapterId, long startOffset, String text) {
        this.chapterId = chapterId;
        this.startOffset = startOffset;
        // A null text reads as empty, so the first call returns null.
        this.text = text == null ? "" : text;
    }

    @Override
    public TtsSentence nextSentence() {
        while (next < text.length()) {
            int start = next;
            int end = start;
            // Example with startOffset 100 and text "A? B.": the first call stops at index 1,
            // takes the "?" up to 2 and returns "A?" at 100 to 102; the second returns "B." at 102
            // to 105, its start still counting the space that trim removed.
            while (end < text.length() && SENTENCE_ENDS.indexOf(text.charAt(end)) < 0) {
                end++;
            }
            // Closing marks after the end ("。”", "？！") stay with the sentence.
            while (end < text.length() && (SENTENCE_ENDS.indexOf(text.charAt(end)) >= 0
                    || "”’）)\"'".indexOf(text.charAt(end)) >= 0)) {
                end++;
            }
            next = end;
            String sentence = text.substring(start, end).trim();
            // A run holding only spaces or line breaks is skipped and the scan goes on.
            if (sentence.length() > 0) {
                return new TtsSentence(chapterId, startOffset + start, startOffset + end, sentence);
            }
        }
        return null;
    }
}
