/*
 * Plain holder for one medal's fields, queued for the popup by MedalPopupDataManager and drawn
 * onto the share card by MedalUtils.
 */
package com.qq.reader.module.medal;

/**
 * A medal the user holds: its id, name, icon, the user's rank among its holders, the time it was
 * earned, its intro and text, and where it opens (sub type and qurl).
 */
public class Medal {

    /**
     * The id also names the share picture's file, medal_<id>.png, so two medals with the same id
     * share one file. The class does not override equals, so the popup queue matches medals by
     * object identity.
     */
    private String medalId;
    private String medalName;
    private String medalIcon;
    private String medalIntro;
    private String medalText;
    private String medalQurl;
    /**
     * Milliseconds since the epoch: MedalUtils passes it straight to new Date and prints it as
     * yyyy-MM-dd.
     */
    private long createTime;
    /**
     * Only a value above zero is printed on the share card; zero or less leaves just the date.
     */
    private int rank;
    private int medalSubType;

    public String getMedalId() {
        return medalId;
    }

    public void setMedalId(String medalId) {
        this.medalId = medalId;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public String getMedalIcon() {
        return medalIcon;
    }

    public void setMedalIcon(String medalIcon) {
        this.medalIcon = medalIcon;
    }

    public String getMedalIntro() {
        return medalIntro;
    }

    public void setMedalIntro(String medalIntro) {
        this.medalIntro = medalIntro;
    }

    public String getMedalText() {
        return medalText;
    }

    public void setMedalText(String medalText) {
        this.medalText = medalText;
    }

    public String getMedalQurl() {
        return medalQurl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getMedalSubType() {
        return medalSubType;
    }
}
