package com.qq.reader.readengine.model;

import android.graphics.drawable.Drawable;

import com.qq.reader.common.utils.charset.CharsetUtil;

/**
 * A book the reader opens: its name, file, author, encoding, length, its id on the server (0 for a
 * purely local book) and how it is being read.
 */
public abstract class IBook {
    protected String bookName;
    protected String bookPath;
    protected String author;
    protected String authorId;
    protected int encoding = -1;
    protected String encodingStr;
    protected long length;
    protected long bookNetId;
    protected int readType;
    protected int encryptedFlag;
    protected String bookLocalId;
    protected boolean finish;
    protected Drawable authorIconDrawable;
    /** How the next page is to be laid out (102: again from its start, after a setting changed). */
    public int mTurePageCmd;
    /** The paging state restored from the mark (see Mark.getTurePageBytes and kin). */
    public long mTruePageBytes;
    public int mCurBufferPageIndex;
    public float mTruePageFont;

    public String getBookName() {
        return bookName;
    }

    public String getBookShortName() {
        if (bookName == null) {
            return null;
        }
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

    /** The charset name of the file's text. */
    public String getEncodingStr() {
        return encodingStr != null ? encodingStr : CharsetUtil.toEncodingName(encoding);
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

    public String getBookLocalId() {
        return bookLocalId;
    }

    public void setBookLocalId(String bookLocalId) {
        this.bookLocalId = bookLocalId;
    }

    /** Number of files the book is read from (one for a local book). */
    public int getFileCount() {
        return 1;
    }

    /** Index of the file being read. */
    public int getCurIndex() {
        return 0;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
