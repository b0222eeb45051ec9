/*
 * Wraps an OnlineTag without copying it, so getTag returns the very tag the loader changes.
 */
package com.qq.reader.module.bookchapter.online;

import com.qq.reader.cservice.onlineread.OnlineTag;

/** The chapter a loader stands on: the book's tag (its chapter, read position, free end time). */
public class OnlineChapterData {
    private final OnlineTag tag;

    public OnlineChapterData(OnlineTag tag) {
        this.tag = tag;
    }

    public OnlineTag getTag() {
        return tag;
    }
}
