/*
 * Static checks that book items have both a title and a cover URL, plus a helper that adds a
 * cateType query parameter to a URL.
 */
package com.qq.reader.module.bookstore.secondpage.util;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.item.BookItem;

import java.util.List;

/**
 * 用于判断书籍或者活动是否符合二级页面的显示要求
 */

public class SecondPageUtils {

    /**
     * Returns false at the first null item or the first item with an empty title or cover. An
     * empty list returns true, and the list itself must not be null.
     */
    public static boolean allItemsValid(List<BookItem> bookItems) {
        int count = bookItems.size();
        BookItem item;
        boolean isValide = true;
        for (int i = 0; i < count; i++) {
            item = bookItems.get(i);
            if (item == null
                    || TextUtils.isEmpty(item.getTitle())
                    || TextUtils.isEmpty(item.getCoverUrl())) {
                isValide = false;
                break;
            }
        }
        return isValide;
    }

    public static boolean isItemValid(BookItem item) {
        return item != null
                && !TextUtils.isEmpty(item.getTitle())
                && !TextUtils.isEmpty(item.getCoverUrl());
    }

    /**
     * Null or empty input returns an empty string. A URL that already contains "cateType" anywhere
     * is returned unchanged.
     */
    public static String appendCateType(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else {
            if (!url.contains("cateType")) {
                StringBuilder buffer = new StringBuilder(url);
                // The separator depends on an existing query. For example, "a?b=1" becomes
                // "a?b=1&cateType=6" and "a" becomes "a?cateType=6".
                if(url.contains("?")){
                    buffer.append("&");
                }else{
                    buffer.append("?");
                }
                buffer.append("cateType")
                        .append("=")
                        .append(6);
                url = buffer.toString();
            }
        }
        return url;
    }
}
