package com.qrcomic.database.shelf;

/**
 * Stand-in for the comic module's shelf record (outside code that no registry serves): the row the
 * comic shelf keeps per comic.
 */
public class ComicShelfRecord {
    private String comicId;
    private String title;
    private String author;
    private long discountEnd;
    private int type;
    private int sectionCount;
    private long monthlyEnd;

    public ComicShelfRecord(String comicId, String title, String author, long discountEnd, int type,
                            int sectionCount, long monthlyEnd) {
        this.comicId = comicId;
        this.title = title;
        this.author = author;
        this.discountEnd = discountEnd;
        this.type = type;
        this.sectionCount = sectionCount;
        this.monthlyEnd = monthlyEnd;
    }

    public String getComicId() {
        return comicId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public long getDiscountEnd() {
        return discountEnd;
    }

    public int getType() {
        return type;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public long getMonthlyEnd() {
        return monthlyEnd;
    }
}
