/*
 * Common state of every shelf entry and bookmark. It holds the book's identity, the reading
 * position and paging state, the cover, and the online status the reader keeps with it: VIP and
 * free-reading end times, discount, finished and update info. Subclasses fix only the type and a
 * few extra fields through the constructor. Everything else is set afterwards through plain
 * setters.
 */
package com.qq.reader.framework.mark;

import com.qq.reader.common.utils.DensityUtil;

/**
 * A place kept for a book: the shelf entry with the page left (LocalMark) or a bookmark
 * (UserMark). id is the book's key (its file path, or its net id for online books); startPoint
 * is where reading stands (a byte offset for text books, a packed position for epub).
 */
public abstract class Mark {
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_USER = 7;

    /**
     * Stays -1 until a row id is set. encoding likewise stays -1 until set.
     */
    private long rowId = -1;
    private String id;
    private String bookName;
    private String author;
    private long bookId;
    private int encoding = -1;
    private long startPoint;
    private String starPointStr;
    private long length;
    private int type;
    private long lastReadTime;
    private String descriptionStr;
    private String percentStr;
    private String downloadUrl;
    private String coverUrl;

    protected Mark(String bookName, String id, long length, int type) {
        this.bookName = bookName;
        this.id = id;
        this.length = length;
        this.type = type;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * Strips the last extension: "Book.txt" gives "Book" and "a.b.epub" gives "a.b". A name
     * starting with its only dot, such as ".txt", is kept whole, and a null name gives "".
     */
    public String getBookShortName() {
        if (bookName == null) {
            return "";
        }
        int dot = bookName.lastIndexOf('.');
        return dot > 0 ? bookName.substring(0, dot) : bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public long getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(long startPoint) {
        this.startPoint = startPoint;
    }

    public String getStarPointStr() {
        return starPointStr;
    }

    public void setStarPointStr(String starPointStr) {
        this.starPointStr = starPointStr;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getType() {
        return type;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getDescriptionStr() {
        return descriptionStr;
    }

    public void setDescriptionStr(String descriptionStr) {
        this.descriptionStr = descriptionStr;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** The book's cover: the one set, else the store's cover of its net id; null for a local file. */
    public String getImageURI() {
        // A cover set explicitly wins. Otherwise a positive net id is turned into the store's
        // cover URL, and an id of 0 or less gives null.
        if (coverUrl != null) {
            return coverUrl;
        }
        return bookId > 0 ? DensityUtil.getBookCoverUrl(bookId) : null;
    }

    /** Where the book's file is fetched from (a book on the server). */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPercentStr() {
        return percentStr;
    }

    public void setPercentStr(String percentStr) {
        this.percentStr = percentStr;
    }

    // ---- what the reader keeps with the mark ----
    /** 1 while the book is read privately (kept off the public reading record). */
    private int privateProperty;
    /** 1 when the book's progress is synced with the cloud shelf. */
    private int synBook;
    /** The paging state of the page left: its byte size, buffer page index and font size. */
    private long turePageBytes;
    private int turePageCurIndex;
    private float turePageFont;
    private String vipEndTime;
    /** 1 when the book (online) is finished by its author. */
    private int finished;
    private boolean hasNewContent;
    private String lastReadChapterName;
    private String lastUpdateChapter;
    private long lastUpdateTime;

    public int getPrivateProperty() {
        return privateProperty;
    }

    public void setPrivateProperty(int privateProperty) {
        this.privateProperty = privateProperty;
    }

    public int getSynBook() {
        return synBook;
    }

    public void setSynBook(int synBook) {
        this.synBook = synBook;
    }

    public long getTurePageBytes() {
        return turePageBytes;
    }

    public void setTurePageBytes(long turePageBytes) {
        this.turePageBytes = turePageBytes;
    }

    public int getTurePageCurIndex() {
        return turePageCurIndex;
    }

    public void setTurePageCurIndex(int turePageCurIndex) {
        this.turePageCurIndex = turePageCurIndex;
    }

    public float getTurePageFont() {
        return turePageFont;
    }

    public void setTurePageFont(float turePageFont) {
        this.turePageFont = turePageFont;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    /** The VIP-free end time as the server gives it (ms since 1970; 0: none), kept as text. */
    public void setVipEndTime(long vipEndTime) {
        // Stores a positive time as its decimal text and anything else as "". isVipFree fails to
        // parse "" and so reports false.
        this.vipEndTime = vipEndTime > 0 ? String.valueOf(vipEndTime) : "";
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public boolean hasNewContent() {
        return hasNewContent;
    }

    public void setHasNewContent(boolean hasNewContent) {
        this.hasNewContent = hasNewContent;
    }

    public String getLastReadChapterName() {
        return lastReadChapterName;
    }

    public void setLastReadChapterName(String lastReadChapterName) {
        this.lastReadChapterName = lastReadChapterName;
    }

    public String getLastUpdateChapter() {
        return lastUpdateChapter;
    }

    public void setLastUpdateChapter(String lastUpdateChapter) {
        this.lastUpdateChapter = lastUpdateChapter;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /** When the book's free reading for everyone ends (ms), 0 when it is not free. */
    private long limitFreeEndTime;

    public long getLimitFreeEndTime() {
        return limitFreeEndTime;
    }

    public void setLimitFreeEndTime(long limitFreeEndTime) {
        this.limitFreeEndTime = limitFreeEndTime;
    }

    /** The book's discount in per cent of the full price (100: none). */
    private int discount = 100;

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    /** True while VIP readers read the book free: its VIP end time (ms) lies ahead. */
    public boolean isVipFree() {
        try {
            // The stored text is trimmed and parsed as ms. For example, "5000" compared with a
            // current time past 5000 gives false. Null, empty or non-numeric text gives false
            // rather than throwing.
            return vipEndTime != null && Long.parseLong(vipEndTime.trim()) > System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** False for a chapter the book's contents name but whose text its file does not hold (not bought). */
    private boolean free = true;

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }
}
