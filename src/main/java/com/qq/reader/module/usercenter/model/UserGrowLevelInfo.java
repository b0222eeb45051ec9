/*
 * Gathers the values of one grow-level response: setters fill it and the page reads it through
 * getters. Strings start empty and the level starts as an empty GrowLevel, so reads before any
 * setter give blanks and zeros rather than nulls.
 */
package com.qq.reader.module.usercenter.model;

/** What the grow-level page shows: the level, VIP state, the privileges (JSON text) and the gifts. */
public class UserGrowLevelInfo {
    /**
     * Non-null from the start; only setGrowLevel can replace it, and that includes replacing it
     * with null.
     */
    private GrowLevel growLevel = new GrowLevel();
    private int vipStatus;
    /**
     * The privileges stay as unparsed JSON text here, so whoever reads them does the parsing. An
     * empty string means none were set.
     */
    private String powerList = "";
    private int isShowGift;
    private String giftImage = "";
    private String rankInfo = "";
    private long time;
    private String redTab = "";

    public GrowLevel getGrowLevel() {
        return growLevel;
    }

    public void setGrowLevel(GrowLevel growLevel) {
        this.growLevel = growLevel;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public String getPowerList() {
        return powerList;
    }

    public void setPowerList(String powerList) {
        this.powerList = powerList;
    }

    public int getIsShowGift() {
        return isShowGift;
    }

    public void setIsShowGift(int isShowGift) {
        this.isShowGift = isShowGift;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public void setRankInfo(String rankInfo) {
        this.rankInfo = rankInfo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getRedTab() {
        return redTab;
    }

    public void setRedTab(String redTab) {
        this.redTab = redTab;
    }
}
