/*
 * Holds a comic's purchase package as parsed by Gson: the chapter list, price, discount window,
 * buy and pay types and the voucher list. Derived answers are computed from those fields at call
 * time. getCurrentDiscount and isDiscountActive compare the current clock with the discount
 * window, and getChapterGroups splits the chapter list into consecutive groups no larger than
 * packageSize. The selected flag has no SerializedName annotation and is set by callers.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.common.charge.voucher.model.VoucherInfo;

import java.util.ArrayList;
import java.util.List;

public class ComicBuyInfo {
    @SerializedName("id")
    private String bookId;
    /**
     * Kept as a string; getPackageSize and getChapterGroups parse it with Integer.parseInt, which
     * throws NumberFormatException if it is null or not a decimal integer.
     */
    @SerializedName("packageSize")
    private String packageSize;
    @SerializedName("title")
    private String title;
    @SerializedName("fullChapterList")
    private List<ComicChapter> chapters;

    /**
     * 原价
     */
    @SerializedName("totalPrice")
    private int totalPrice;
    /**
     * 折扣
     */
    @SerializedName("discount")
    private int discount;
    /**
     * 折扣开始时间
     */
    @SerializedName("disStart")
    private long discountStart;
    /**
     * 折扣结束时间
     */
    @SerializedName("disEnd")
    private long discountEnd;
    /**
     * 折扣描述
     */
    @SerializedName("disDesc")
    private String discountDesc;
    /**
     * 服务端错误码
     */
    @SerializedName("retCode")
    private String retCode;
    /**
     * 本包数据信息的版本号
     */
    @SerializedName("version")
    private long version;
    /**
     * 购买类型 1 按话购买 2 按完整本购买
     */
    @SerializedName("buyType")
    private int buyType;
    /**
     * 支付类型 2 订阅
     */
    @SerializedName("payType")
    private int payType;
    @SerializedName("monthly")
    private int monthly;
    @SerializedName("vipTips")
    private String vipTips;
    /**
     * 漫币券列表
     */
    private List<VoucherInfo> vouchers = new ArrayList<>();

    private boolean selected;

    public int getMonthly() {
        return monthly;
    }

    public String getVipTips() {
        return vipTips;
    }

    /**
     * True only when discount is 0 and the current time lies strictly between discountStart and
     * discountEnd; both bounds are exclusive.
     */
    public boolean isDiscountActive() {
        long time = System.currentTimeMillis();
        return discount == 0 && time > discountStart && time < discountEnd;
    }

    public boolean isPayMonthly() {
        return payType == 2;
    }

    public boolean isBuyTypeWhole() {
        return buyType == 2;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getBookId() {
        return bookId;
    }

    public int getPackageSize() {
        return Integer.parseInt(packageSize);
    }

    public String getTitle() {
        return title;
    }

    public List<ComicChapter> getChapters() {
        return chapters;
    }

    /**
     * Returns 0 for a null or empty chapter list instead of throwing.
     */
    public int getChapterCount() {
        return getChapters() != null && !getChapters().isEmpty() ? getChapters().size() : 0;
    }

    /**
     * Returns the stored discount unless both window bounds are set and the clock is outside them,
     * in which case 100 is returned. Example: discount 80 with a window of 1000 to 2000 ms and a
     * current time of 2500 gives 100; if either bound is 0, the stored 80 is returned.
     */
    public int getCurrentDiscount() {
        int dcnt = discount;
        if ((discountStart != 0 && discountEnd != 0)) {
            long time = System.currentTimeMillis();
            if (time <= discountStart || time >= discountEnd) {
                dcnt = 100;
            }
        }
        return dcnt;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public String getRetCode() {
        return retCode;
    }

    public long getVersion() {
        return version;
    }

    public List<VoucherInfo> getVouchers() {
        return vouchers;
    }

    public int getBuyType() {
        return buyType;
    }

    /**
     * Returns a new list on each call; a null or empty chapter list gives an empty list.
     */
    public List<ComicChapterGroup> getChapterGroups() {
        List<ComicChapterGroup> groups = new ArrayList<>();
        if (chapters != null && !chapters.isEmpty()) {
            if (chapters.size() <= Integer.parseInt(packageSize)) {
                ComicChapterGroup group = new ComicChapterGroup();
                for (int i = 0; i < chapters.size(); i++) {
                    group.addChapter(chapters.get(i));
                }
                groups.add(group);
            } else {
                ComicChapterGroup group = new ComicChapterGroup();
                int count = 0;
                for (int i = 0; i < chapters.size(); i++) {
                    // count tracks how many chapters the current group holds; once it reaches
                    // packageSize the group is closed, and the chapter starts a new group with
                    // count reset to 1. Example: 25 chapters with packageSize 10 gives groups of
                    // 10, 10 and 5.
                    if (count < Integer.parseInt(packageSize)) {
                        group.addChapter(chapters.get(i));
                        count += 1;
                    } else {
                        if (group.getChapterCount() != 0) {
                            groups.add(group);
                            group = new ComicChapterGroup();
                        }
                        group.addChapter(chapters.get(i));
                        count = 1;
                    }
                }
                // Adds the last, possibly partial, group, which the loop itself never adds.
                if (group.getChapterCount() != 0) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }


}
