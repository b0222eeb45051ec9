/*
 * Builds backend page addresses by appending fixed paths and query values to AppConfig2's base
 * constants.
 */
package com.qq.reader.appconfig;

import android.content.Context;

/**
 * URLs of the backend's pages that are built per book or per user, on the same host as
 * {@link AppConfig2}.
 */
public class ServerUrl {

    /** Roots of the store's native pages, to which a page appends its query ("?..."). */
    public static class UrlType {
        /**
         * Computed once when UrlType loads, from whatever BASE_URL holds at that time.
         */
        public static final String BOOK_SHEET_SQUARE = AppConfig2.BASE_URL + "booksheet/square";
    }

    /** The web page listing a book's chapters. */
    public static String getBookContentsUrl(Context context, long bid) {
        // The id goes in as a decimal number, so bid 42 ends the URL with
        // "bookContents.html?bid=42".
        return AppConfig2.H5_SERVER_URL + "bookContents.html?bid=" + bid;
    }

    /** The web page where the user opens month VIP. */
    public static String getVipUrl(Context context) {
        return AppConfig2.MonthVip.OPEN_URL;
    }
}
