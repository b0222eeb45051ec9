package com.qq.reader.module.bookchapter.online;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A server book's chapter list as the server answered it: the book (id, title, chapter count,
 * prices, limited-time free end) and its chapters ({@link OnlineChapter2}, each with its price).
 * The book's data is held here, so {@link #getBookInfo()} and {@link #getOnlineBookInfo()} give
 * this result.
 */
public class OnlineChapterResult {
    private long bookId;
    private String title = "";
    private int total;
    private int batchFlag;
    private int discount = 100;
    private long limitFreeEndTime;
    private boolean subscription;
    private int advPosition = -1;
    private String advTitle = "";
    private final List<OnlineChapter2> chapters = new ArrayList<>();

    /** Reads the server's chapter list reply; null when its code is not 0. */
    public static OnlineChapterResult parse(JSONObject json) {
        if (json.optInt("code", -1) != 0) {
            return null;
        }
        OnlineChapterResult r = new OnlineChapterResult();
        r.bookId = json.optLong("bid");
        r.title = json.optString("title");
        r.total = json.optInt("total");
        r.discount = json.optInt("discount", 100);
        r.limitFreeEndTime = json.optLong("limitFreeEndTime");
        r.subscription = json.optInt("subscription") == 1;
        r.advPosition = json.optInt("advPosition", -1);
        r.advTitle = json.optString("advTitle");
        JSONArray list = json.optJSONArray("chapters");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            if (c != null) {
                r.chapters.add(new OnlineChapter2(r.bookId, c.optInt("cid"), c.optString("title"), c.optInt("price")));
            }
        }
        return r;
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

    public List<OnlineChapter2> getChapters() {
        return chapters;
    }

    /** The chapter with the id, or null. */
    public OnlineChapter2 getChapter(int chapterId) {
        for (OnlineChapter2 c : chapters) {
            if (c.getChapterId() == chapterId) {
                return c;
            }
        }
        return null;
    }

    public OnlineChapterResult getBookInfo() {
        return this;
    }

    public OnlineChapterResult getOnlineBookInfo() {
        return this;
    }

    public OnlineChapterResult getBookDetail() {
        return this;
    }

    public int getBatchFlag() {
        return batchFlag;
    }

    public void setBatchFlag(int batchFlag) {
        this.batchFlag = batchFlag;
    }

    public int getDiscount() {
        return discount;
    }

    public boolean isDiscountBook() {
        return discount < 100;
    }

    /** The price of the chapters not free, before any discount. */
    public int getTotalPrice() {
        int sum = 0;
        for (OnlineChapter2 c : chapters) {
            sum += c.getPrice();
        }
        return sum;
    }

    public int getPayPrice() {
        return getTotalPrice() * discount / 100;
    }

    public String getOriginPriceText() {
        return getTotalPrice() + "书币";
    }

    public String getDiscountPriceText() {
        return getPayPrice() + "书币";
    }

    public String getDiscountTitle() {
        return isDiscountBook() ? (discount / 10.0) + "折" : "";
    }

    public boolean isLimitFree() {
        return limitFreeEndTime > System.currentTimeMillis();
    }

    public long getLimitFreeEndTime() {
        return limitFreeEndTime;
    }

    public long getFreeEndTime() {
        return limitFreeEndTime;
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
}
