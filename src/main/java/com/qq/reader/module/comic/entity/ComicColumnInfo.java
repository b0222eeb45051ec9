/*
 * Holds one comic of a column list card as Gson fills it from the JSON, exposed through read-only
 * getters.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

/** One comic of a column list (key "data" of a column list card), read with Gson. */
public class ComicColumnInfo {
    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("intro")
    private String intro;
    @SerializedName("author")
    private String author;
    @SerializedName("category")
    private String category;
    /**
     * The JSON key "cover" lands in customCoverUrl; it is null when the server sends no cover.
     */
    @SerializedName("cover")
    private String customCoverUrl;
    @SerializedName("chapterCount")
    private int chapterCount;
    /**
     * False when the key is missing, since Gson leaves the field at its default.
     */
    @SerializedName("finished")
    private boolean finished;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getCustomCoverUrl() {
        return customCoverUrl;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public boolean isFinished() {
        return finished;
    }
}
