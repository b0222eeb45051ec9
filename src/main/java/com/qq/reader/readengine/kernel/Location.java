package com.qq.reader.readengine.kernel;

import com.qq.reader.common.utils.DensityUtil;

/**
 * A place in a book. Stream books (txt) use point, a byte offset into the file; paged books (epub)
 * use position, a packed chapter/paragraph/element/char value (see DensityUtil).
 */
public class Location {
    private long point;
    private long position;
    private String pointStr;

    public Location() {
    }

    public Location(long point) {
        this.point = point;
        this.position = point;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
        this.position = point;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
        this.point = position;
    }

    public String getPointStr() {
        return pointStr;
    }

    public void setPointStr(String pointStr) {
        this.pointStr = pointStr;
    }

    public int getChapterIndex() {
        return DensityUtil.getChapterIndex(position);
    }

    public int getParagraphIndex() {
        return DensityUtil.getParagraphIndex(position);
    }

    public int getElementIndex() {
        return DensityUtil.getElementIndex(position);
    }

    public int getCharIndex() {
        return DensityUtil.getCharIndex(position);
    }

    /** Negative when this place comes before other in the book, positive after, 0 the same. */
    public int compare(Location other) {
        return Long.compare(position, other.getPosition());
    }
}
