/*
 * Bookmark mark, always of type TYPE_USER (7). The constructor stores the reading position as
 * startPoint and the quoted text as the description, and the chapter fields are set afterwards
 * through setters.
 */
package com.qq.reader.framework.mark;

/** A bookmark the reader set in a book: its place, chapter and a line of its text. */
public class UserMark extends Mark {
    /**
     * The chapter holding the bookmark and the offset within it, both 0 until set.
     */
    private int chapterId;
    private long chapterOffset;

    public UserMark(String bookName, String path, long length, long startPoint, String description) {
        super(bookName, path, length, TYPE_USER);
        setStartPoint(startPoint);
        setDescriptionStr(description);
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public long getChapterOffset() {
        return chapterOffset;
    }

    public void setChapterOffset(long chapterOffset) {
        this.chapterOffset = chapterOffset;
    }
}
