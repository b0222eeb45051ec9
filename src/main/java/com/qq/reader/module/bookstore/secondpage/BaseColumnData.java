/*
 * Holds the settings of one second-page column and carries them between Android components through
 * Parcelable. SecondPageColumnCreator builds instances with the chained setters, each of which
 * returns this. The Parcel constructor and writeToParcel must read and write the fields in the
 * same order, or every later field is restored from the wrong slot.
 */
package com.qq.reader.module.bookstore.secondpage;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseColumnData implements Parcelable {
    private String url;
    private String key;
    private String title = "";
    private String description = "";
    private String displayType = "";
    private int index = 0;
    private int loadMoreType = 0;
    private String pageConfig;
    /**
     * Defaults to SINGLE for instances built with the key constructor; it becomes null only when
     * null is set or restored from a parcel.
     */
    private SecondPageColumnCreator.SecondPageTabType tabType = SecondPageColumnCreator.SecondPageTabType.SINGLE;

    protected BaseColumnData(Parcel in) {
        url = in.readString();
        key = in.readString();
        title = in.readString();
        description = in.readString();
        displayType = in.readString();
        index = in.readInt();
        // The tab type travels as its ordinal, with -1 meaning null. MULTITAB is 0 and SINGLE is
        // 1, so reordering the enum changes what a written value restores to.
        int typeIndex = in.readInt();
        tabType = typeIndex == -1 ? null : SecondPageColumnCreator.SecondPageTabType.values()[typeIndex];
        loadMoreType = in.readInt();
        pageConfig = in.readString();
    }

    public static final Creator<BaseColumnData> CREATOR = new Creator<BaseColumnData>() {
        @Override
        public BaseColumnData createFromParcel(Parcel source) {
            return new BaseColumnData(source);
        }

        @Override
        public BaseColumnData[] newArray(int size) {
            return new BaseColumnData[size];
        }
    };

    /**
     * Only the key is set here; the other fields keep their initializer defaults: empty title,
     * description and display type, index 0, SINGLE tab type, and null URL and page config.
     */
    public BaseColumnData(String key) {
        this.key = key;
    }


    public BaseColumnData setUrl(String url) {
        this.url = url;
        return this;
    }

    public BaseColumnData setTitle(String title) {
        this.title = title;
        return this;
    }

    public BaseColumnData setTabType(SecondPageColumnCreator.SecondPageTabType tabType) {
        this.tabType = tabType;
        return this;
    }

    public BaseColumnData setDisplayType(String displayType) {
        this.displayType = displayType;
        return this;
    }

    public BaseColumnData setDescription(String description) {
        this.description = description;
        return this;
    }

    public BaseColumnData setIndex(int index) {
        this.index = index;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public SecondPageColumnCreator.SecondPageTabType getTabType() {
        return tabType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public String getDescription() {
        return description;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(displayType);
        dest.writeInt(index);
        // Mirrors the read in the Parcel constructor: null is written as -1, otherwise the enum
        // ordinal.
        dest.writeInt(tabType == null ? -1:tabType.ordinal());
        dest.writeInt(loadMoreType);
        dest.writeString(pageConfig);
    }

    /** 0: the column is one page; otherwise it loads more pages as it scrolls. */
    public int getLoadMoreType() {
        return loadMoreType;
    }

    /** The column's tab configuration (JSON text), or null for a column without tabs. */
    public String getPageConfig() {
        return pageConfig;
    }
}
