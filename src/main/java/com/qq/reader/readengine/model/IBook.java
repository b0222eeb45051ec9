/*
 * The shared base of every book type. Subclasses fill the protected fields in their constructors,
 * and the reader then attaches per-open state through setters: the chapter file list, chapter
 * marks, cover bitmap and paging position. For server books read chapter by chapter, a MulitFile
 * tracks the current chapter and the count; without one, getFileCount and getCurIndex answer a
 * single file at index 0. Drawables, bitmaps and chapter marks are transient, so a deserialized
 * book comes back without them and they must be set again. reset clears the paging fields and the
 * cover after the text changes.
 */
package com.qq.reader.readengine.model;

import android.graphics.drawable.Drawable;


/**
 * A book the reader opens: its name, file, author, encoding, length, its id on the server (0 for a
 * purely local book) and how it is being read.
 */
public abstract class IBook implements java.io.Serializable {
    protected String bookName;
    protected String bookPath;
    protected String author;
    protected String authorId;
    /**
     * -1 means the code is not known yet. BookTxt is given a detected code through setEncoding,
     * and BookUmd stores the type marker 100 here instead of a charset code.
     */
    protected int encoding = -1;
    protected String encodingStr;
    protected long length;
    /**
     * 0 for a purely local book; BookTxt turns a non-numeric tag id into 0.
     */
    protected long bookNetId;
    /**
     * 1 marks a book read online from the server; BookTing sets it and getAuthorWords requires it.
     * No other value is tested in this class.
     */
    protected int readType;
    protected int encryptedFlag;
    protected String bookLocalId;
    protected boolean finish;
    /**
     * Transient: lost when the book is serialized, so setAuthorIconDrawable must supply it again.
     */
    protected transient Drawable authorIconDrawable;
    /** How the next page is to be laid out (102: again from its start, after a setting changed). */
    public int mTurePageCmd;
    /** The paging state restored from the mark (see Mark.getTurePageBytes and kin). */
    public long mTruePageBytes;
    /**
     * Restored from the mark together with mTruePageBytes; reset zeroes all four paging fields.
     */
    public int mCurBufferPageIndex;
    public float mTruePageFont;

    public String getBookName() {
        return bookName;
    }

    public String getBookShortName() {
        // A null name gives null, not an empty string.
        if (bookName == null) {
            return null;
        }
        // Only the last extension is stripped, and only when the dot is not the first character.
        // For example, "a.b.txt" gives "a.b", ".txt" stays ".txt" and "book" stays "book".
        int dot = bookName.lastIndexOf('.');
        return dot > 0 ? bookName.substring(0, dot) : bookName;
    }

    public String getBookPath() {
        return bookPath;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /**
     * The author's words after a chapter of a server book ({authorId, author, words}, as the
     * chapter's answer named them and the chapter's file keeps them beside it), or null. The book
     * takes the author they name.
     */
    public org.json.JSONObject getAuthorWords(int chapter) {
        // The path is the chapter's file path plus ".words". It is built before the read-type
        // test, but nothing is read unless the book is online and that file exists.
        java.io.File file = new java.io.File(com.qq.reader.cservice.onlineread.OnlineReadService.getChapterPath(
                String.valueOf(bookNetId), chapter) + ".words");
        if (readType != 1 || !file.isFile()) {
            return null;
        }
        try {
            // Each call reads and parses the file again; nothing is cached.
            org.json.JSONObject words = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()),
                    java.nio.charset.StandardCharsets.UTF_8));
            // authorId takes whatever the file holds, which is empty when the key is absent,
            // because optString gives "". author changes only for a non-empty name, so a file
            // without a name keeps the known author.
            authorId = words.optString("authorId");
            if (!words.optString("author").isEmpty()) {
                author = words.optString("author");
            }
            return words;
        } catch (java.io.IOException | org.json.JSONException e) {
            return null;
        }
    }

    public Drawable getAuthorIconDrawable() {
        return authorIconDrawable;
    }

    public void setAuthorIconDrawable(Drawable drawable) {
        this.authorIconDrawable = drawable;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncodingStr(String encodingStr) {
        this.encodingStr = encodingStr;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getBookNetId() {
        return bookNetId;
    }

    public int getReadType() {
        return readType;
    }

    private int bookForm;
    private int bookSex;

    /** The book's form as the store gives it (0 text). */
    public int getBookForm() {
        return bookForm;
    }

    public void setBookForm(int bookForm) {
        this.bookForm = bookForm;
    }

    /** The readership the store files the book under (0 unknown). */
    public int getBookSex() {
        return bookSex;
    }

    public void setBookSex(int bookSex) {
        this.bookSex = bookSex;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public int getEncrypted_flag() {
        return encryptedFlag;
    }

    public void setEncrypted_flag(int flag) {
        this.encryptedFlag = flag;
    }

    public void setBookLocalId(String bookLocalId) {
        this.bookLocalId = bookLocalId;
    }

    /** Number of files the book is read from (one for a local book). */
    public int getFileCount() {
        // With no list this is one file; a MulitFile counts chapters from 1 instead.
        return mulitFile == null ? 1 : mulitFile.getFileCount();
    }

    /** Index of the file being read. */
    public int getCurIndex() {
        // Index 0 arises only without a list, because MulitFile.init keeps its index at 1 or more.
        return mulitFile == null ? 0 : mulitFile.getIndex();
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    // ---- what the reader keeps with the open book ----
    /** The chapter files of a book read chapter by chapter from the server; null for a local file. */
    private MulitFile mulitFile;
    /** The table of contents of a local book (chapter marks, in reading order). */
    private transient com.qq.reader.framework.mark.Mark[] chapterMarks;
    /**
     * Transient: a deserialized book comes back without its cover picture.
     */
    private transient android.graphics.Bitmap headPageBitmap;
    private boolean hasRedpacket;
    private BookTailInfo bookTailInfo;
    private int rentPrice;
    private int rentDays;
    private BookCallback bookVoteInfo;

    public MulitFile getMulitFile() {
        return mulitFile;
    }

    /** Makes the book's chapter file list (sourceType: the tag's source of the chapters). */
    public void createMulitFile(int sourceType) {
        // Replaces any existing list and drops the chapters it knew; initFileList instead reuses
        // an existing list.
        mulitFile = new MulitFile(sourceType);
    }

    public void initFileList(com.qq.reader.cservice.onlineread.OnlineTag tag) {
        initFileList(tag, false);
    }

    /** Points the chapter file list at the tag's book, chapter count and chapter (refresh: count again). */
    public void initFileList(com.qq.reader.cservice.onlineread.OnlineTag tag, boolean refresh) {
        // The list is made on first use with the tag's source type. A later tag with another
        // source type keeps the first list and its type.
        if (mulitFile == null) {
            mulitFile = new MulitFile(tag.getSourceType());
        }
        // refresh is passed through, so the chapter details are reloaded only when asked or when
        // none are held.
        mulitFile.init(tag, refresh);
    }

    /**
     * The marks are transient, so a deserialized book returns null here until setChapterMarks is
     * called again.
     */
    public com.qq.reader.framework.mark.Mark[] getChapterMarks() {
        return chapterMarks;
    }

    public void setChapterMarks(com.qq.reader.framework.mark.Mark[] marks) {
        this.chapterMarks = marks;
    }

    /** The picture of the book's first page (its cover), kept while the book is open. */
    public android.graphics.Bitmap getHeadPageBitmap() {
        return headPageBitmap;
    }

    public void setHeadPageBitmap(android.graphics.Bitmap bitmap) {
        this.headPageBitmap = bitmap;
    }

    public boolean hasRedpacket() {
        return hasRedpacket;
    }

    public void setHasRedpacket(boolean hasRedpacket) {
        this.hasRedpacket = hasRedpacket;
    }

    /** What the store shows after the book's last page (its end-page advert), null when unknown. */
    public BookTailInfo getBookTailInfo() {
        return bookTailInfo;
    }

    public int getRentPrice() {
        return rentPrice;
    }

    public void setRentPrice(int rentPrice) {
        this.rentPrice = rentPrice;
    }

    public int getRentDays() {
        return rentDays;
    }

    public void setRentDays(int rentDays) {
        this.rentDays = rentDays;
    }

    /** Which of the book's votes (recommend, month ticket, reward) the reader may still cast. */
    public BookCallback getBookVoteInfo() {
        return bookVoteInfo;
    }

    /** In the order of the server's flags (first, second, third), as the vote screen reads them. */
    public void setBookVoteInfo(boolean reward, boolean recommend, boolean monthTicket) {
        // The flags arrive as (reward, recommend, monthTicket), but BookCallback takes (recommend,
        // monthTicket, reward). This call reorders them so that each flag lands in its own field.
        bookVoteInfo = new BookCallback(recommend, monthTicket, reward);
    }

    /** The book's kind: 1003 an epub edition, 1000 a text file. */
    public int getBookType() {
        // Decided from the path on every call. When the extension names no type, getEncoding reads
        // the file's first 4 KB. An epub-family extension (.epub, .trial, .teb, .qteb) gives 1003,
        // except that a BookTxt is always 1000.
        return bookPath != null && BookUtils.getEncoding(bookPath) == BookUtils.TYPE_EPUB && !(this instanceof BookTxt)
                ? 1003 : 1000;
    }

    /** Forgets the layout state kept for the open book (after the book's text changed). */
    public void reset() {
        // Zeroing mTurePageCmd also drops a pending 102 relayout request, and clearing the bitmap
        // keeps the old cover from showing with the new text.
        mTurePageCmd = 0;
        mTruePageBytes = 0;
        mCurBufferPageIndex = 0;
        mTruePageFont = 0;
        headPageBitmap = null;
    }

    /** The book's vote state as the vote query gave it. */
    public static class BookCallback implements java.io.Serializable {
        /**
         * The fields are final, so a new vote state means a new BookCallback made through
         * setBookVoteInfo.
         */
        public final boolean recommend;
        public final boolean monthTicket;
        public final boolean reward;

        public BookCallback(boolean recommend, boolean monthTicket, boolean reward) {
            this.recommend = recommend;
            this.monthTicket = monthTicket;
            this.reward = reward;
        }

        public boolean canReward() {
            return reward;
        }

        public boolean canRecommend() {
            return recommend;
        }

        public boolean canVoteMonth() {
            return monthTicket;
        }
    }

    private String authorSign;
    private String signTime;

    /** The author's signature shown on the book's signature page, and its date. */
    public String getAuthorSign() {
        return authorSign;
    }

    public void setAuthorSign(String authorSign) {
        this.authorSign = authorSign;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }
}
