/*
 * Holds a store column as Gson reads it: title-bar fields, a "more" link and a typed list of
 * items. The item getters shield callers from a missing "items" key, so a column without items
 * reads as empty rather than null.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A column of the comic store: its title bar, "more" link and comics (read with Gson). */
public class ComicColumnBlock<T> {
    @SerializedName("columnId")
    private int columnId;
    @SerializedName("icon")
    private String icon;
    @SerializedName("title")
    private String title;
    @SerializedName("subTitle")
    private String subTitle;
    @SerializedName("titleTag")
    private String titleTag;
    @SerializedName("titleFace")
    private String titleFace;
    @SerializedName("titleDesc")
    private String titleDesc;
    @SerializedName("showMore")
    private boolean showMore;
    @SerializedName("moreUrl")
    private String moreUrl;
    @SerializedName("moreText")
    private String moreText;
    @SerializedName("endTime")
    private String endTime;
    /**
     * Null when the JSON has no "items" key; Gson does not create an empty list for it.
     */
    @SerializedName("items")
    private List<T> items;

    public int getColumnId() {
        return columnId;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitleTag() {
        return titleTag;
    }

    public String getTitleFace() {
        return titleFace;
    }

    public String getTitleDesc() {
        return titleDesc;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public String getMoreText() {
        return moreText;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<T> getItems() {
        // With no items, returns a fresh empty list each call, so anything added to it is not kept
        // in the column.
        return items != null ? items : new ArrayList<T>();
    }

    public int getItemCount() {
        // Counts without building a list, 0 when "items" was missing.
        return items == null ? 0 : items.size();
    }
}
