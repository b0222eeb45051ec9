/*
 * Pairs a chapter's text with its line ranges; the list is handed out live, so whoever breaks
 * lines fills and clears it in place.
 */
package com.qq.reader.readengine.fileparse;

import java.util.ArrayList;
import java.util.List;

/** The text of one chapter and its lines ({start, end} char ranges) as last broken. */
public class ChapterContent {
    private final int chapterId;
    public String content;
    private final List<int[]> lines = new ArrayList<>();

    public ChapterContent(int chapterId, String content) {
        this.chapterId = chapterId;
        this.content = content;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getLength() {
        // Follows content, which is public and may be replaced or null; null counts as length 0.
        return content == null ? 0 : content.length();
    }

    public List<int[]> getLines() {
        return lines;
    }
}
