package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 漫画简介
 */
public class ComicSummary {
    /**
     * 大标题
     */
    @SerializedName("title")
    public String title;
    /**
     * 描述
     */
    @SerializedName("desc")
    public String description;
    /**
     * 漫画id
     */
    @SerializedName("cid")
    public String comicId;
}
