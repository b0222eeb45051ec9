/*
 * Carries a comic's detail data parsed by Gson, with nested types for the discount, monthly
 * subscription and guide link sections. Most members are plain accessors. getUnit derives the
 * purchase unit word from buyType, and MonthInfo.isMonthly interprets the monthly status code.
 * ComicShelfInfo.fromDetail reads the id, title, author, status and section count from this
 * object, along with the nested discount and monthly end times.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 漫画信息详情
 */

public class ComicDetailInfo {
    /**
     * 漫画id
     */
    @SerializedName("cid")
    private String comicId;
    @SerializedName("title")
    private String title;
    @SerializedName("pushTitle")
    private String pushTitle;
    /**
     * 类别
     */
    @SerializedName("catName")
    private String catName;
    /**
     * 作者
     */
    @SerializedName("author")
    private String author;
    @SerializedName("headUrl")
    private String headUrl;

    @SerializedName("coverUrl")
    private String coverUrl;
    /**
     * 更新状态
     */
    @SerializedName("status")
    private int status;
    /**
     * 总作品数
     */
    @SerializedName("sectionCount")
    public int sectionCount;
    /**
     * 付费状态
     */
    @SerializedName("isPay")
    private boolean pay;
    /**
     * 1 按话购买 2 按完整本购买
     */
    @SerializedName("buyType")
    private int buyType;

    @SerializedName("priceDesc")
    public String priceDesc;

    @SerializedName("price")
    private int price;
    /**
     * 折扣信息
     */
    @SerializedName("disInfo")
    private DiscountInfo discountInfo;
    @SerializedName("monthInfo")
    private MonthInfo monthInfo;
    /**
     * 首作品id
     */
    @SerializedName("firstSid")
    private String firstSectionId;

    @SerializedName("isVisiblePrice")
    boolean visiblePrice;

    @SerializedName("guide")
    private GuideInfo guide;

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public int getSectionCountValue() {
        return sectionCount;
    }

    public String getFirstSectionId() {
        return firstSectionId;
    }

    /**
     * Returns the whole-book unit word when buyType is 2 and the per-episode unit word for any
     * other value, including 0 when the field was absent.
     */
    public String getUnit() {
        if (buyType == 2) {
            return "本";
        }
        return "话";
    }

    public boolean isPay() {
        return pay;
    }

    public int getPrice() {
        return price;
    }

    /**
     * May be null when the response had no disInfo object; ComicShelfInfo.fromDetail checks for
     * that before reading the end time.
     */
    public DiscountInfo getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(DiscountInfo discountInfo) {
        this.discountInfo = discountInfo;
    }

    public int getStatus() {
        return status;
    }

    public boolean isVisiblePrice() {
        return visiblePrice;
    }

    /**
     * May be null when monthInfo was absent; ComicShelfInfo.fromDetail tests it before reading the
     * expiry.
     */
    public MonthInfo getMonthInfo() {
        return monthInfo;
    }

    public GuideInfo getGuide() {
        return guide;
    }

    /**
     * 折扣信息
     */
    public static class DiscountInfo {
        @SerializedName("discount")
        private int discount;
        @SerializedName("disEnd")
        private long discountEnd;


        public int getDiscount() {
            return discount;
        }

        public long getDiscountEnd() {
            return discountEnd;
        }

        /**
         * Takes an int that is widened into the long field, so only end times within int range can
         * be set through it.
         */
        public void setDiscountEnd(int discountEnd) {
            this.discountEnd = discountEnd;
        }

        /** The discount type (0: none). */
        public void setDiscountType(int discountType) {
            this.discount = discountType;
        }
    }


    /**
     * Subscription state from the monthInfo object; only the status code and the expiry are read.
     */
    public static class MonthInfo {
        @SerializedName("monthly")
        private int monthlyStatus;
        /**
         * 到期日期
         */
        @SerializedName("monthlyEnd")
        private long monthlyEnd;

        /**
         * Status codes 1 and 3 both count as subscribed; every other value, including the default
         * 0, does not.
         */
        public boolean isMonthly() {
            return monthlyStatus == 1 || monthlyStatus == 3;
        }

        /**
         * ComicShelfInfo.fromDetail copies this value only when it is non-zero.
         */
        public long getMonthlyEnd() {
            return monthlyEnd;
        }
    }

    /**
     * Guide text and target URL from the guide object; both stay null if the response omitted
     * them.
     */
    public static class GuideInfo {
        /**
         * 描述文案
         */
        @SerializedName("desc")
        private String desc;
        /**
         * 要跳转的url地址
         */
        @SerializedName("url")
        private String url;

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }
    }

}
