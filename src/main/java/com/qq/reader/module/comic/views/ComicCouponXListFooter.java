/*
 * A load-more footer for the comic coupon list that adds nothing to its parent.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;

import com.qq.reader.view.pullupdownlist.XListViewFooter;

/**
 * The comic coupon list's load-more footer.
 */
public class ComicCouponXListFooter extends XListViewFooter {
    public ComicCouponXListFooter(Context context) {
        super(context);
    }
}
