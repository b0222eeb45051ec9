/*
 * Carries one chapter's server fields (ids, index, size, image count) read by Gson, plus three
 * local flags that are not serialized. Callers mark chapters selected through setSelected and read
 * the download flags when building buy or download lists.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One chapter of a comic, as the buy and download lists carry it, with its local download and
 * selection state.
 */
public class ComicChapter {
    @SerializedName("comicId")
    private String comicId;
    @SerializedName("chapterId")
    private String chapterId;
    @SerializedName("chapterIndex")
    private int chapterIndex;
    @SerializedName("fileSize")
    private long fileSize;
    @SerializedName("imageCount")
    private int imageCount;
    /**
     * Gson skips transient fields, so these three flags are never read from or written to JSON and
     * start false on every parsed chapter.
     */
    private transient boolean downloaded;
    private transient boolean downloading;
    private transient boolean selected;

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    /** The book id of a chapter is its comic's id. */
    public String getBookId() {
        return comicId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getImageCount() {
        return imageCount;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
