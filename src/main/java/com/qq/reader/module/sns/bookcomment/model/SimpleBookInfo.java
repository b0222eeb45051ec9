/*
 * Read-only book data parsed from JSON, with getters only. The count and rank fields start at -1,
 * so a value the server leaves out stays -1 and can be told apart from a real 0. The id and type
 * default to 0 and the strings to null.
 */
package com.qq.reader.module.sns.bookcomment.model;

/**
 * The book a comment is about, as the server sends it (read with Gson): its id, name, type (3 a
 * comic), cover and link, and its comment count, fans count and ranks (-1: not shown).
 */
public class SimpleBookInfo {
    private long bookId;
    private String bookName;
    private int bookType;
    private String coverUrl;
    private String qurl;
    private String jumpUrl;
    private long commentCount = -1;
    private long fansCount = -1;
    private long activeRank = -1;
    private long monthRank = -1;
    private long rankNum = -1;

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookType() {
        return bookType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getQurl() {
        return qurl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public long getFansCount() {
        return fansCount;
    }

    public long getActiveRank() {
        return activeRank;
    }

    public long getMonthRank() {
        return monthRank;
    }

    public long getRankNum() {
        return rankNum;
    }
}
