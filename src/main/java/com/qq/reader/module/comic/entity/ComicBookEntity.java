/*
 * Holds a book linked to a comic as plain public fields that Gson fills from the server's JSON.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

/** A book linked to a comic (the novel it was drawn from), read with Gson. */
public class ComicBookEntity {
    /**
     * Kept as a String, unlike the numeric ids of the comic entities.
     */
    @SerializedName("bookId")
    public String bookId;
    @SerializedName("title")
    public String title;
    @SerializedName("author")
    public String author;
    @SerializedName("intro")
    public String intro;
    @SerializedName("category")
    public String category;
    @SerializedName("tag")
    public String tag;
}
