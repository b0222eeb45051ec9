/*
 * A data holder filled by Gson, so its field names must match the JSON keys exactly; the club
 * entries are read the same way.
 */
package com.qq.reader.module.findpage.model;

import java.util.List;

/**
 * The "官方书友圈" card's data, read with Gson.
 */
public class FindPageFansClubInfo {
    /**
     * Stays null when the JSON has no clubList.
     */
    private List<FansClubItem> clubList;

    public List<FansClubItem> getClubList() {
        return clubList;
    }

    public static class FansClubItem {
        private int bid;
        private long commentCount;
        private String qurl;
        private String bookName;

        public int getBid() {
            return bid;
        }

        public long getCommentCount() {
            return commentCount;
        }

        public String getQurl() {
            return qurl;
        }

        public String getBookName() {
            return bookName;
        }
    }
}
