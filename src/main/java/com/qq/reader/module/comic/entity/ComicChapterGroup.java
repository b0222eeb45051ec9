/*
 * Collects chapters into one ordered list that stands for a package bought or downloaded together.
 */
package com.qq.reader.module.comic.entity;

import java.util.ArrayList;
import java.util.List;

/** Consecutive chapters bought or downloaded as one package. */
public class ComicChapterGroup {
    private final List<ComicChapter> chapters = new ArrayList<>();

    public void addChapter(ComicChapter chapter) {
        chapters.add(chapter);
    }

    public int getChapterCount() {
        return chapters.size();
    }

    /**
     * Returns the group's own list, not a copy, so changes made through it change the group and
     * its count.
     */
    public List<ComicChapter> getChapters() {
        return chapters;
    }
}
