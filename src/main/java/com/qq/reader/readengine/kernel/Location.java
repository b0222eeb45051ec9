/*
 * Holds one place in a book in one of three forms: a byte point for stream books, a packed
 * position for paged books, or a chapter index with an offset for online books. Every setter keeps
 * point and position equal, so either getter serves both kinds of file book. The online flag
 * decides which form getChapterIndex, compare and isChapterStart read. The core also stores a read
 * percent and an optional anchor with the place.
 */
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
    /** Online books: the place is a chapter and a byte offset in that chapter's file. */
    private boolean online;
    private int chapterIndex;
    private long chapterOffset;
    private double readPercent;
    private String anchor;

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
        // Both fields are written, so a point set by a stream core reads the same through
        // getPosition.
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

    public void setPointStr(String pointStr) {
        this.pointStr = pointStr;
    }

    public int getChapterIndex() {
        if (online) {
            return chapterIndex;
        }
        // An offline place decodes its chapter from the packed position.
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
        // The chapter form is used only when both places are online. A mixed pair falls back to
        // comparing positions, where an online place's position is whatever point it last held.
        if (online && other.isOnline()) {
            int c = Integer.compare(chapterIndex, other.getChapterIndex());
            // Example: chapter 3 at offset 900 comes before chapter 4 at offset 0.
            return c != 0 ? c : Long.compare(chapterOffset, other.getChapterOffset());
        }
        return Long.compare(position, other.getPosition());
    }

    public boolean isOnline() {
        return online;
    }

    /** Marks the place as an online book's (chapter and offset) or a file's (point). */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /** An online book's place: the chapter and the byte offset in it. */
    public void setChapterPoint(int chapterIndex, long chapterOffset) {
        // Setting a chapter point switches the place to online and leaves point and position as
        // they were.
        this.online = true;
        this.chapterIndex = chapterIndex;
        this.chapterOffset = chapterOffset;
    }

    public long getChapterOffset() {
        return chapterOffset;
    }

    /** True at the first byte of an online chapter, or at the start of an epub chapter. */
    public boolean isChapterStart() {
        if (online) {
            return chapterOffset == 0;
        }
        // All three packed indices must be zero; the chapter part is not checked.
        return getParagraphIndex() == 0 && getElementIndex() == 0 && getCharIndex() == 0;
    }

    /** How far into the book the place stands (0..1), as the core computed it. */
    public double getReadPercent() {
        return readPercent;
    }

    public void setReadPercent(double readPercent) {
        this.readPercent = readPercent;
    }

    /** A named place in the chapter (a link target) to open at instead of the offset. */
    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }
}
