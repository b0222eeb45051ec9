/*
 * Immutable value that TextSpeakPosition builds and TTSManager passes in its start and end
 * messages; the text is trimmed, so endOffset minus startOffset may exceed its length.
 */
package com.qq.reader.plugin.tts.model;

/**
 * One sentence to be read aloud: its text and where it stands in the book (chapter, and the
 * offsets of its first character and of the character after its last), so the page can highlight it.
 */
public class TtsSentence {
    private final int chapterId;
    private final long startOffset;
    private final long endOffset;
    private final String text;

    public TtsSentence(int chapterId, long startOffset, long endOffset, String text) {
        this.chapterId = chapterId;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.text = text;
    }

    public int getChapterId() {
        return chapterId;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public String getText() {
        return text;
    }
}
