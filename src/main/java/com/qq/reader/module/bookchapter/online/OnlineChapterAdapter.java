/*
 * Reads each row as an OnlineChapter2 (any other item type fails the cast) and gives the
 * MarkListAdapter base its title and note.
 */
package com.qq.reader.module.bookchapter.online;

import com.qq.reader.module.bookchapter.MarkListAdapter;

/** A server book's chapters: each row shows the chapter's name, and a paid chapter not bought says so. */
public class OnlineChapterAdapter extends MarkListAdapter {
    public OnlineChapterAdapter(int layoutMode, int[] margins) {
        super(layoutMode, margins);
    }

    @Override
    protected String getTitle(Object item) {
        return ((OnlineChapter2) item).getChapterName();
    }

    @Override
    protected String getNote(Object item) {
        OnlineChapter2 chapter = (OnlineChapter2) item;
        // The note is set only when the price is above 0 and the id is missing from the inherited
        // boughtChapterIds; free or bought rows get null.
        return chapter.getPrice() > 0 && !boughtChapterIds.contains(chapter.getChapterId()) ? "付费" : null;
    }
}
