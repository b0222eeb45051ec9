/*
 * Holds one comic of a store column as Gson fills it from the server's JSON, with getters that
 * pick a fallback when a field is empty. getJumpUrl picks between the two link fields, and
 * getCoverUrl falls back to a cover address built from the id and a pixel size. Several getters
 * are plain aliases of one field, so either name gives the same value.
 */
package com.qq.reader.module.comic.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.common.utils.DensityUtil;

/**
 * One comic of a store column, as the server's JSON gives it (read with Gson).
 */
public class ComicBaseInfo {
    /**
     * Also feeds getCoverUrl's fallback when no cover is given; stays 0 when the JSON has no "id".
     */
    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("author")
    private String author;
    @SerializedName("intro")
    private String intro;
    @SerializedName("recommendation")
    private String recommendation;
    @SerializedName("categories")
    private String categories;
    @SerializedName("orderCount")
    private long orderCount;
    @SerializedName("orderUnit")
    private String orderUnit;
    @SerializedName("actionUrl")
    private String actionUrl;
    @SerializedName("qurl")
    private String qurl;
    @SerializedName("tag")
    private String tag;
    @SerializedName("cover")
    private String cover;

    public long getId() {
        return id;
    }

    /** The same as {@link #getId()}. */
    public long getComicId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getIntro() {
        return intro;
    }

    public String getRecommendation() {
        return recommendation;
    }

    /** The same as {@link #getRecommendation()}. */
    public String getRecommend() {
        return recommendation;
    }

    public String getCategories() {
        return categories;
    }

    public long getOrderCount() {
        return orderCount;
    }

    public String getOrderUnit() {
        return orderUnit;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    /** The same as {@link #getActionUrl()} when the item has no qurl of its own. */
    public String getJumpUrl() {
        // actionUrl wins whenever it is non-empty, and qurl is returned only when actionUrl is
        // null or "", e.g. actionUrl "" with qurl set gives qurl; with both empty the result is
        // qurl, which may be null.
        return !TextUtils.isEmpty(actionUrl) ? actionUrl : qurl;
    }

    public String getQurl() {
        return qurl;
    }

    public String getTag() {
        return tag;
    }

    /** The cover the data names, else the comic's cover at that size. */
    public String getCoverUrl(int width, int height) {
        // A non-empty "cover" is returned as is and width and height are then ignored; otherwise
        // the address comes from DensityUtil for this id at that size.
        return !TextUtils.isEmpty(cover) ? cover : DensityUtil.getComicCoverUrl(id, width, height);
    }
}
