/*
 * Holds the book-level fields of a chapter-list reply. readDetail, reachable from subclasses and
 * this package, sets every field at once from the reply object. The getters read the fields back,
 * a few of them checked against the clock or acting as aliases of one another.
 */
package com.qq.reader.module.bookchapter.online;

import org.json.JSONObject;

/**
 * What the server tells about a book beside its chapter list: prices and discounts, limited-time
 * free and VIP-free end times, author and signature, the linked audio book, the ad and note
 * switches. Every field is optional in the reply; a missing one keeps its default.
 */
public class OnlineBookDetail {
    private long bookId;
    private String title = "";
    private int total;
    private int discount = 100;
    private int discountPrice;
    private long limitFreeEndTime;
    private long vipEndTime;
    private boolean vipLimitFree;
    private boolean vipPrivilege;
    private boolean subscription;
    private int advPosition = -1;
    private String advTitle = "";
    private String authorSign = "";
    private String signTime = "";
    private int bookSex;
    private int bookForm;
    private int downloadBookForm;
    private String authorId = "";
    private String authorIconUrl = "";
    private long audioBookId;
    private int audioMaxChapter;
    private boolean showAd;
    private long resourceStatus = -1L;
    private boolean copyrightLimited;
    private int ideaSwitch = -1;
    private int finishState;
    private boolean rookieGiftHidden;
    private String columns = "";
    private String author = "";
    private int price;
    private boolean allBought;
    private String discountDesc = "";
    private String capPriceDesc = "";

    /** Fills the book's fields from the reply (its own keys; the chapter list is not read here). */
    protected void readDetail(JSONObject json) {
        // Every field is overwritten, so a later reply replaces all values. A missing key gives 0,
        // false or "" except where a default is passed.
        bookId = json.optLong("bid");
        title = json.optString("title");
        total = json.optInt("total");
        // Defaults to 100 when the key is missing, matching the field's initial value.
        discount = json.optInt("discount", 100);
        discountPrice = json.optInt("discountPrice");
        limitFreeEndTime = json.optLong("limitFreeEndTime");
        vipEndTime = json.optLong("vipEndTime");
        // Flags are true only for the number 1; 0, a missing key or any other number gives false.
        vipLimitFree = json.optInt("vipLimitFree") == 1;
        vipPrivilege = json.optInt("vipPrivilege") == 1;
        subscription = json.optInt("subscription") == 1;
        advPosition = json.optInt("advPosition", -1);
        advTitle = json.optString("advTitle");
        authorSign = json.optString("authorSign");
        signTime = json.optString("signTime");
        bookSex = json.optInt("bookSex");
        bookForm = json.optInt("bookForm");
        // Falls back to the bookForm just read, so bookForm must be read first. E.g. bookForm 2
        // with no downloadBookForm key gives 2.
        downloadBookForm = json.optInt("downloadBookForm", bookForm);
        authorId = json.optString("authorId");
        // Several fields read server keys under other names: authorIcon, audioBid, finished,
        // hideRookieGift and discountPriceDesc.
        authorIconUrl = json.optString("authorIcon");
        audioBookId = json.optLong("audioBid");
        audioMaxChapter = json.optInt("audioMaxChapter");
        showAd = json.optInt("showAd") == 1;
        // -1 stays when the key is missing, as it does for advPosition and ideaSwitch.
        resourceStatus = json.optLong("resourceStatus", -1L);
        copyrightLimited = json.optInt("copyrightLimited") == 1;
        ideaSwitch = json.optInt("ideaSwitch", -1);
        finishState = json.optInt("finished");
        rookieGiftHidden = json.optInt("hideRookieGift") == 1;
        JSONObject col = json.optJSONObject("columns");
        // The columns object is kept as its JSON text. A missing key, or a value that is not an
        // object, gives "".
        columns = col == null ? "" : col.toString();
        author = json.optString("author");
        price = json.optInt("price");
        allBought = json.optInt("allBought") == 1;
        discountDesc = json.optString("discountDesc");
        capPriceDesc = json.optString("discountPriceDesc");
    }

    public long getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    /** The percentage paid (100: no discount). */
    public int getDiscount() {
        return discount;
    }

    public boolean isDiscountBook() {
        // Any value below 100 counts as a discount; e.g. 80 means paying 80 percent of the price.
        return discount < 100;
    }

    /**
     * The whole book's fixed price when the server caps it (0: none); the buy dialog takes it
     * when it is below the discounted price.
     */
    public int getDiscountTitle() {
        return discountPrice;
    }

    public boolean isLimitFree() {
        // Compares with the device clock in milliseconds, so a missing end time of 0 is never in
        // the future and the book is not free.
        return limitFreeEndTime > System.currentTimeMillis();
    }

    public long getLimitFreeEndTime() {
        return limitFreeEndTime;
    }

    public long getFreeEndTime() {
        // Same value as getLimitFreeEndTime.
        return limitFreeEndTime;
    }

    /** Whether the book is free to VIP members (until {@link #getVipEndTime()}). */
    public boolean isVipLimitFree() {
        // Needs both the flag and an end time still ahead of the device clock; the flag alone is
        // not enough.
        return vipLimitFree && vipEndTime > System.currentTimeMillis();
    }

    public boolean isVipFree() {
        // Same answer as isVipLimitFree.
        return isVipLimitFree();
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    /** Whether a VIP member may download the book without buying it. */
    public boolean isVipPrivilege() {
        return vipPrivilege;
    }

    /** Whether the book is sold by subscription (chapter by chapter as it is written). */
    public boolean isSubscription() {
        return subscription;
    }

    /** The chapter after which the server places an ad, or -1. */
    public int getAdvPosition() {
        return advPosition;
    }

    public String getAdvTitle() {
        return advTitle;
    }

    public String getAuthorSign() {
        return authorSign;
    }

    public String getSignTime() {
        return signTime;
    }

    /** The date on the author's signature page. */
    public String getDate() {
        // Same value as getSignTime.
        return signTime;
    }

    public int getBookSex() {
        return bookSex;
    }

    public int getBookForm() {
        return bookForm;
    }

    /** The form of the file a whole-book download gives. */
    public int getDownloadBookForm() {
        return downloadBookForm;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorIconUrl() {
        return authorIconUrl;
    }

    /** The audio edition's book id (0: none). */
    public long getAudioBookId() {
        return audioBookId;
    }

    /** The last chapter that the audio edition holds. */
    public int getAudioMaxChapter() {
        return audioMaxChapter;
    }

    /** Whether the end-of-book page may show an ad. */
    public boolean isShowAd() {
        return showAd;
    }

    /** Whether the book's file can be had (-1: not asked yet). */
    public long getResourceStatus() {
        return resourceStatus;
    }

    public boolean isCopyrightLimited() {
        return copyrightLimited;
    }

    /** Readers' notes: 0 off for this book, 1 as the reader chose, -1 not said. */
    public int getIdeaSwitch() {
        return ideaSwitch;
    }

    /** 1 when the book is finished (its last chapter is out). */
    public int getFinishState() {
        return finishState;
    }

    public boolean isRookieGiftHidden() {
        return rookieGiftHidden;
    }

    /** The columns shown beside the book (the server's JSON, "" when none). */
    public String getColumns() {
        return columns;
    }

    public String getAuthor() {
        return author;
    }

    /** The whole book's price before any discount. */
    public int getPrice() {
        return price;
    }

    public String getPriceText() {
        // The label uses the undiscounted whole-book price; e.g. 500 gives 价格：500书币.
        return "价格：" + price + "书币";
    }

    /** Whether the user has bought the whole book. */
    public boolean isAllBought() {
        return allBought;
    }

    /** Why the book is discounted ("" when it is not). */
    public String getDiscountDesc() {
        return discountDesc;
    }

    /** What the capped price ({@link #getDiscountTitle()}) is, e.g. the offer it comes from. */
    public String getCapPriceDesc() {
        return capPriceDesc;
    }
}
