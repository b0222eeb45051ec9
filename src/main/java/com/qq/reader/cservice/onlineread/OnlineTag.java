/*
 * Holds the reader's place in a server book and the book facts the server reported.
 * OnlineReadService reads the chapter asked for (chapterNum), moves the chapter being read
 * (curChapterId) when a fetch succeeds, and updates the chapter count and last chapter from each
 * reply. Several getters and setters are aliases for those two fields. Only some fields travel
 * through a Parcel; copy() is built on the parcel and adds three fields by hand, so any other
 * field comes back at its default in the copy.
 */
package com.qq.reader.cservice.onlineread;

import com.qq.reader.readengine.kernel.PageIndex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the reader stands in a server book: the book, the chapter being read (its index and the
 * offset in it), the chapter asked for next, and what the server told about the book (chapter
 * count, last chapter, finished, prices, VIP and download links). Chapter ids count from 1.
 * Handed between screens as a Parcelable ("com.qq.reader.OnlineTag").
 */
public class OnlineTag implements Parcelable {

    private String bookId;
    private String bookName;
    /**
     * These strings start empty, so a new tag never returns null for them. Only some setters
     * (authorSign, signTime, createTime, fileFormat) turn null into a default, and the others
     * store null as given.
     */
    private String author = "";
    private String coverUrl = "";
    private String downloadUrl = "";
    private String fileFormat = "txt";
    private String chapterName = "";
    private String chapterKey = "";
    private String anchor = "";
    private String priceText = "";
    private String purchaseInfo = "";
    private int bookVersion;
    private String lastUpdateChapter = "";
    private long lastUpdateTime;
    private long lastReadTime;
    /** The chapter being read. */
    private int curChapterId = 1;
    /** The chapter asked for (next to load). */
    private int chapterNum = 1;
    private long offset;
    private long chapterOffset;
    private int chapterCount;
    private int totalFileCount;
    private int lastChapterId;
    private int finishState;
    private int bookType;
    private int sourceType;
    private int onlineType;
    /**
     * This field is stored and parceled, but getReadType does not read it.
     */
    private int readType = 1;
    private int downloadMode;
    private int drmFlag;
    private int vipFlag;
    private int loadState;
    private int readPosition;
    private int playChapterId;
    /**
     * True by default; the parcel carries it as an int, 1 or 0.
     */
    private boolean fullDownload = true;
    private boolean needRefresh;
    private boolean forceRefresh;
    private boolean syncProgress = true;
    private boolean forward = true;
    private boolean userAction;
    private boolean allBought;
    private boolean autoPay;
    private boolean batchDownload;
    private boolean buying;
    private boolean highlight;
    private boolean resumePosition;
    private boolean loaded;
    private int state;
    private int loginState;
    private boolean chapterChanged;
    private String payInfo;
    private double readPercent;
    private long endTime;
    private String authorSign = "";
    private String signTime = "";
    private int bookSex;
    private int bookForm;
    private String createTime = "";

    public OnlineTag(String bookId, String bookName, long lastReadTime) {
        this.bookId = bookId;
        // A null book name is stored as an empty string; the book id is stored as given.
        this.bookName = bookName == null ? "" : bookName;
        this.lastReadTime = lastReadTime;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or every later field
     * gets the wrong value. Fields left out of the parcel, such as purchaseInfo, chapterKey,
     * anchor, buying, state and readPercent, keep their initial values.
     */
    protected OnlineTag(Parcel in) {
        bookId = in.readString();
        bookName = in.readString();
        author = in.readString();
        coverUrl = in.readString();
        downloadUrl = in.readString();
        fileFormat = in.readString();
        chapterName = in.readString();
        priceText = in.readString();
        lastUpdateChapter = in.readString();
        lastUpdateTime = in.readLong();
        lastReadTime = in.readLong();
        curChapterId = in.readInt();
        chapterNum = in.readInt();
        offset = in.readLong();
        chapterOffset = in.readLong();
        chapterCount = in.readInt();
        totalFileCount = in.readInt();
        lastChapterId = in.readInt();
        finishState = in.readInt();
        bookType = in.readInt();
        sourceType = in.readInt();
        onlineType = in.readInt();
        readType = in.readInt();
        downloadMode = in.readInt();
        drmFlag = in.readInt();
        vipFlag = in.readInt();
        // Booleans travel as ints: 1 reads as true and any other value as false.
        fullDownload = in.readInt() == 1;
        allBought = in.readInt() == 1;
        bookForm = in.readInt();
        batchDownload = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(bookId);
        out.writeString(bookName);
        out.writeString(author);
        out.writeString(coverUrl);
        out.writeString(downloadUrl);
        out.writeString(fileFormat);
        out.writeString(chapterName);
        out.writeString(priceText);
        out.writeString(lastUpdateChapter);
        out.writeLong(lastUpdateTime);
        out.writeLong(lastReadTime);
        out.writeInt(curChapterId);
        out.writeInt(chapterNum);
        out.writeLong(offset);
        out.writeLong(chapterOffset);
        out.writeInt(chapterCount);
        out.writeInt(totalFileCount);
        out.writeInt(lastChapterId);
        out.writeInt(finishState);
        out.writeInt(bookType);
        out.writeInt(sourceType);
        out.writeInt(onlineType);
        out.writeInt(readType);
        out.writeInt(downloadMode);
        out.writeInt(drmFlag);
        out.writeInt(vipFlag);
        out.writeInt(fullDownload ? 1 : 0);
        out.writeInt(allBought ? 1 : 0);
        out.writeInt(bookForm);
        out.writeInt(batchDownload ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds a Parcelable through this public static field, which must be named CREATOR;
     * each tag is rebuilt through the Parcel constructor.
     */
    public static final Creator<OnlineTag> CREATOR = new Creator<OnlineTag>() {
        @Override
        public OnlineTag createFromParcel(Parcel in) {
            return new OnlineTag(in);
        }

        @Override
        public OnlineTag[] newArray(int size) {
            return new OnlineTag[size];
        }
    };

    /** A copy of this tag (through a parcel, so every kept field goes along). */
    public OnlineTag copy() {
        Parcel p = Parcel.obtain();
        try {
            // The parcel is rewound to position 0 after writing, so the constructor reads from the
            // first field.
            writeToParcel(p, 0);
            p.setDataPosition(0);
            OnlineTag t = new OnlineTag(p);
            // These three fields are not in the parcel, so they are copied by hand; other fields
            // left out of the parcel, such as forceRefresh, buying, state and payInfo, take their
            // defaults in the copy.
            t.needRefresh = needRefresh;
            t.chapterKey = chapterKey;
            t.anchor = anchor;
            return t;
        } finally {
            // The parcel goes back to Android's pool even if the copy throws.
            p.recycle();
        }
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setChapterKey(String chapterKey) {
        this.chapterKey = chapterKey;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public String getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setPurchaseInfo(String purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    public int getBookVersion() {
        return bookVersion;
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

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public int getCurChapterId() {
        return curChapterId;
    }

    public void setCurChapterId(int id) {
        curChapterId = id;
    }

    /** The chapter being read (the same as {@link #getCurChapterId()}). */
    public int getChapterIndex() {
        return curChapterId;
    }

    public void setChapterIndex(int index) {
        curChapterId = index;
    }

    public int getChapterId() {
        return curChapterId;
    }

    public void setChapterId(int id) {
        curChapterId = id;
    }

    public int getReadChapter() {
        return curChapterId;
    }

    public void setReadChapterId(int id) {
        curChapterId = id;
    }

    /** The chapter asked for. */
    public int getChapterNum() {
        return chapterNum;
    }

    /**
     * setChapterNumber and setTargetChapterId both write chapterNum, which loadCurrent in
     * OnlineReadService fetches next.
     */
    public void setChapterNumber(int num) {
        chapterNum = num;
    }

    public void setTargetChapterId(int id) {
        chapterNum = id;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setPosition(long offset) {
        this.offset = offset;
    }

    public long getReadOffset() {
        return offset;
    }

    public long getChapterOffset() {
        return chapterOffset;
    }

    public void setChapterOffset(long chapterOffset) {
        this.chapterOffset = chapterOffset;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int count) {
        chapterCount = count;
    }

    public int getTotalFileCount() {
        // For example, with no file count stored (0) and a chapter count of 120 from the server,
        // the result is 120.
        return Math.max(totalFileCount, chapterCount);
    }

    public int getLastChapterId() {
        return lastChapterId;
    }

    public void setLastChapterId(int id) {
        lastChapterId = id;
    }

    /** The last chapter known (the last chapter id, else the chapter count). */
    public int getMaxChapterId() {
        // For example, with no last chapter id (0) and a chapter count of 80, the result is 80;
        // when both are 0 the result is 0, and getChapterFile then applies no upper bound.
        return lastChapterId > 0 ? lastChapterId : chapterCount;
    }

    public int getFinishState() {
        return finishState;
    }

    public void setFinishState(int finishState) {
        this.finishState = finishState;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getOnlineType() {
        return onlineType;
    }

    /** Where the pages of a chapter opened by its read type start: the current page. */
    public PageIndex getReadType() {
        // The result is the same whatever the readType field holds.
        return PageIndex.current;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public String getDrmFlag() {
        // The int flag is returned as its decimal text; for example, 1 gives "1".
        return String.valueOf(drmFlag);
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public int getLoadState() {
        return loadState;
    }

    public boolean getReadPosition() {
        // Only the value 1 counts as true; any other value, 2 included, gives false.
        return readPosition == 1;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public void setPlayChapterId(int id) {
        playChapterId = id;
    }

    public boolean isFullDownload() {
        return fullDownload;
    }

    public void setFullDownload(boolean fullDownload) {
        this.fullDownload = fullDownload;
    }

    public boolean needsRefresh() {
        // A refresh is needed if either flag is set; copy() carries needRefresh over but not
        // forceRefresh.
        return needRefresh || forceRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setSyncProgress(boolean syncProgress) {
        this.syncProgress = syncProgress;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public void setUserAction(boolean userAction) {
        this.userAction = userAction;
    }

    public void setAllBought(boolean allBought) {
        this.allBought = allBought;
    }

    public boolean isAllBought() {
        return allBought;
    }

    public void setAutoPay(boolean autoPay) {
        this.autoPay = autoPay;
    }

    public boolean isAutoPay() {
        return autoPay;
    }

    public void setBatchDownload(boolean batchDownload) {
        this.batchDownload = batchDownload;
    }

    public void setBuying(boolean buying) {
        // While this is true, loadCurrent in OnlineReadService asks the server to buy a locked
        // chapter; resetState clears it.
        this.buying = buying;
    }

    public boolean isBuying() {
        return buying;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setResumePosition(boolean resumePosition) {
        this.resumePosition = resumePosition;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** Not held by the tag; kept for callers that ask a tag for its book data. */
    public OnlineTag getBookInfo() {
        return this;
    }

    /** The local file of a chapter of this book, as the chapter store names it. */
    public String getChapterPath(int chapterId) {
        // Gives the same path OnlineReadService writes the chapter to,
        // files/online/<bookId>/<chapterId>.txt.
        return OnlineReadService.getChapterPath(bookId, chapterId);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


    /** The chapter asked for next (the one being loaded). */
    public int getNextChapterId() {
        // Returns chapterNum, the same value as getChapterNum.
        return chapterNum;
    }

    public void setChapterChanged(boolean chapterChanged) {
        this.chapterChanged = chapterChanged;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getPayInfo() {
        return payInfo;
    }

    /** How far into the book the reader stands (0 to 1). */
    public double getReadPercent() {
        return readPercent;
    }

    public void setReadPercent(double readPercent) {
        this.readPercent = readPercent;
    }

    /** Forgets how the last chapter request went (state, loading, buying, login), before asking again. */
    public void resetState() {
        // Only the request flags are cleared; the chapter ids, offsets and book facts stay as they
        // are.
        state = 0;
        loadState = 0;
        buying = false;
        loginState = 0;
        chapterChanged = false;
    }

    /** Whether the reader stands on the book's first chapter. */
    public boolean isFirstChapter() {
        // A chapter id of 0 or below also counts as the first chapter.
        return curChapterId <= 1;
    }

    /** When the book's limited-time free reading ends (0: not free). */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getAuthorSign() {
        return authorSign;
    }

    public void setAuthorSign(String authorSign) {
        // Null is stored as an empty string, so the getter never returns null.
        this.authorSign = authorSign == null ? "" : authorSign;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime == null ? "" : signTime;
    }

    public int getBookSex() {
        return bookSex;
    }

    public void setBookSex(int bookSex) {
        this.bookSex = bookSex;
    }

    public int getBookForm() {
        return bookForm;
    }

    public void setBookForm(int bookForm) {
        this.bookForm = bookForm;
    }

    public void setFileFormat(String fileFormat) {
        // Null or an empty string falls back to "txt", the same as the initial value.
        this.fileFormat = fileFormat == null || fileFormat.isEmpty() ? "txt" : fileFormat;
    }

    /** Whether the book's files are protected (1) or not (0). */
    public void setDrm(int drmFlag) {
        // The flag is stored as an int; getDrmFlag returns it as text.
        this.drmFlag = drmFlag;
    }

    /** When the book was put on the server (as the server writes it). */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        // Null is stored as an empty string, so the getter never returns null.
        this.createTime = createTime == null ? "" : createTime;
    }
}
