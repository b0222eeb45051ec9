/*
 * Wraps the bundle in a BookClubJump and returns its buildUrl of the base URL, with null as the
 * second argument.
 */
package com.qq.reader.module.bookstore.secondpage.util;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;

/**
 * Builds a column's request URL: its base with the page's tab (KEY_ACTIONTAG) and the page stamp
 * of a next page (KEY_PAGEINDEX), as BookClubJump adds them.
 */
public class ColumnUrlHelper {
    public static String buildUrl(String url, Bundle bundle) {
        return new BookClubJump(bundle).buildUrl(url, null);
    }
}
