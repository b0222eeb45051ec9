/*
 * Holds the comic fields kept for a bookshelf entry and passes them between Android components as
 * a Parcelable. Instances are built from a server detail response with fromDetail, filled from a
 * stored ComicShelfRecord with populateFrom, or rebuilt from a Parcel through CREATOR.
 * writeToParcel and the Parcel constructor must keep the same field order, because Parcel values
 * are read back by position.
 */
package com.qq.reader.module.comic.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.qrcomic.database.shelf.ComicShelfRecord;

public class ComicShelfInfo implements Parcelable {
    private String comicId;
    private String title;
    private String author;
    private int sectionCount;
    private long discountEnd;
    /**
     * Set to 1 by fromDetail when the detail status is 2 and to 0 otherwise; populateFrom copies
     * it from the record.
     */
    private int type;
    private long monthlyEnd;
    /**
     * Neither fromDetail nor populateFrom sets this; in this class it changes only through setPaid
     * or the Parcel constructor.
     */
    private boolean paid;


    public ComicShelfInfo() {
    }

    public long getMonthlyEnd() {
        return monthlyEnd;
    }

    public void setMonthlyEnd(long monthlyEnd) {
        this.monthlyEnd = monthlyEnd;
    }

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public long getDiscountEnd() {
        return discountEnd;
    }

    public void setDiscountEnd(long discountEnd) {
        this.discountEnd = discountEnd;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * Returns null for null input. Discount end and monthly end keep their default of 0 when the
     * nested sections are missing.
     */
    public static ComicShelfInfo fromDetail(ComicDetailInfo info) {
        if (info == null) {
            return null;
        } else {
            ComicShelfInfo shelfInfo = new ComicShelfInfo();
            shelfInfo.setComicId(info.getComicId());
            shelfInfo.setTitle(info.getTitle());
            shelfInfo.setAuthor(info.getAuthor());
            if (info.getDiscountInfo() != null) {
                shelfInfo.setDiscountEnd(info.getDiscountInfo().getDiscountEnd());
            }
            // Skipping a zero end time leaves the field at its default, which is also 0.
            if (info.getMonthInfo() != null && info.getMonthInfo().getMonthlyEnd() != 0) {
                shelfInfo.setMonthlyEnd(info.getMonthInfo().getMonthlyEnd());
            }
            int type = 0;
            // Example: status 2 maps to type 1, while status 0, 1 or any other value maps to type
            // 0.
            switch (info.getStatus()) {
                case 2:
                    type = 1;
                    break;
                default:
                    break;
            }
            shelfInfo.setType(type);
            shelfInfo.setSectionCount(info.getSectionCountValue());
            return shelfInfo;
        }
    }

    /**
     * Overwrites every field except paid, which keeps its current value; source must not be null.
     */
    public void populateFrom (ComicShelfRecord source) {
        this.comicId = source.getComicId();
        this.title = source.getTitle();
        this.author = source.getAuthor();
        this.discountEnd = source.getDiscountEnd();
        this.type = source.getType();
        this.sectionCount = source.getSectionCount();
        this.monthlyEnd = source.getMonthlyEnd();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.comicId);
        dest.writeString(this.title);
        dest.writeString(this.author);
        dest.writeInt(this.sectionCount);
        dest.writeLong(this.discountEnd);
        dest.writeInt(this.type);
        // The boolean is written as one byte, 1 for true and 0 for false, and the constructor
        // reads any non-zero byte as true.
        dest.writeByte(this.paid ? (byte) 1 : (byte) 0);
        dest.writeLong(this.monthlyEnd);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so adding a field means
     * updating both methods at the same position.
     */
    protected ComicShelfInfo(Parcel in) {
        this.comicId = in.readString();
        this.title = in.readString();
        this.author = in.readString();
        this.sectionCount = in.readInt();
        this.discountEnd = in.readLong();
        this.type = in.readInt();
        this.paid = in.readByte() != 0;
        this.monthlyEnd = in.readLong();
    }

    public static final Parcelable.Creator<ComicShelfInfo> CREATOR = new Parcelable.Creator<ComicShelfInfo>() {
        @Override
        public ComicShelfInfo createFromParcel(Parcel source) {
            return new ComicShelfInfo(source);
        }

        @Override
        public ComicShelfInfo[] newArray(int size) {
            return new ComicShelfInfo[size];
        }
    };
}
