/*
 * An immutable message object that CloudSyncHelper.syncProgress posts to its handler when the
 * cloud's chapter or offset differs from the local place; chapter ids count from 1, as the cloud
 * returns them.
 */
package com.qq.reader.cservice.cloud;

/** The place a book was last read on another device: its net id, chapter and offset in the chapter. */
public class CloudReadProgress {
    private final long bookId;
    private final long chapterIndex;
    private final int offset;

    public CloudReadProgress(long bookId, long chapterIndex, int offset) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.offset = offset;
    }

    public long getBookId() {
        return bookId;
    }

    public long getChapterIndex() {
        return chapterIndex;
    }

    public int getOffset() {
        return offset;
    }
}
