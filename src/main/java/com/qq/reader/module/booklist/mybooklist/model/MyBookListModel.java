/*
 * Holds one server answer for the user's book lists as plain fields behind setters and getters,
 * with no logic between them. Several getters carry names that differ from their fields, so a
 * reader must map them: getCreateLimitFlag reads userStatus, getTotalCreateNum reads
 * limitCreateNum, getCreateAuthority reads vipOrLvAuthorityFlag and getAdText reads adTxt. The
 * fragment reads getBookLists to build one card per list and passes the whole model to every card.
 */
package com.qq.reader.module.booklist.mybooklist.model;

import com.qq.reader.module.booklist.common.BookList;

import java.util.ArrayList;

/**
 * The user's own book lists with the create quota and rights that the server gives with them.
 */
public class MyBookListModel {
    private int code;
    private String msg;
    private int vipLevel;
    /** 1: the user may not create lists at all. */
    private int userStatus;
    private String icon;
    /** How many lists the user may create in all. */
    private int limitCreateNum;
    private String tips;
    private String adIcon;
    private String adTxt;
    private int maxAddBooksNum;
    private int todayLimitSubNum;
    private int todaySubNum;
    private int haveHonor;
    private String noAuthorityDesc;
    /** 0: the user's VIP or level gives no right to create. */
    private int vipOrLvAuthorityFlag;
    private int normalLimitCreateNum;
    private int actLimitCreateNum;
    /**
     * Starts as an empty list, so a model whose lists were never set gives the fragment's loop
     * nothing to iterate rather than null. setBookLists swaps the reference; it does not copy.
     */
    private ArrayList<BookList> bookLists = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Returns userStatus, the field documented above, under a different name.
     */
    public int getCreateLimitFlag() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns limitCreateNum under a different name.
     */
    public int getTotalCreateNum() {
        return limitCreateNum;
    }

    public void setLimitCreateNum(int limitCreateNum) {
        this.limitCreateNum = limitCreateNum;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setAdIcon(String adIcon) {
        this.adIcon = adIcon;
    }

    public String getAdText() {
        return adTxt;
    }

    public void setAdTxt(String adTxt) {
        this.adTxt = adTxt;
    }

    public int getMaxAddBooksNum() {
        return maxAddBooksNum;
    }

    public void setMaxAddBooksNum(int maxAddBooksNum) {
        this.maxAddBooksNum = maxAddBooksNum;
    }

    public void setTodayLimitSubNum(int todayLimitSubNum) {
        this.todayLimitSubNum = todayLimitSubNum;
    }

    public void setTodaySubNum(int todaySubNum) {
        this.todaySubNum = todaySubNum;
    }

    public int getHaveHonor() {
        return haveHonor;
    }

    public void setHaveHonor(int haveHonor) {
        this.haveHonor = haveHonor;
    }

    public String getNoAuthorityDesc() {
        return noAuthorityDesc;
    }

    public void setNoAuthorityDesc(String noAuthorityDesc) {
        this.noAuthorityDesc = noAuthorityDesc;
    }

    /**
     * Returns vipOrLvAuthorityFlag under a different name.
     */
    public int getCreateAuthority() {
        return vipOrLvAuthorityFlag;
    }

    public void setVipOrLvAuthorityFlag(int vipOrLvAuthorityFlag) {
        this.vipOrLvAuthorityFlag = vipOrLvAuthorityFlag;
    }

    public void setNormalLimitCreateNum(int normalLimitCreateNum) {
        this.normalLimitCreateNum = normalLimitCreateNum;
    }

    public void setActLimitCreateNum(int actLimitCreateNum) {
        this.actLimitCreateNum = actLimitCreateNum;
    }

    /**
     * Returns the live list, so a caller's changes to it show in the model.
     */
    public ArrayList<BookList> getBookLists() {
        return bookLists;
    }

    public void setBookLists(ArrayList<BookList> bookLists) {
        this.bookLists = bookLists;
    }
}
