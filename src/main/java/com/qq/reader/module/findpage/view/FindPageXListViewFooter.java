/*
 * A subclass of XListViewFooter that adds nothing, giving the find page a footer type of its own.
 */
package com.qq.reader.module.findpage.view;

import android.content.Context;

import com.qq.reader.view.pullupdownlist.XListViewFooter;

/**
 * The find page's load-more footer.
 */
public class FindPageXListViewFooter extends XListViewFooter {
    public FindPageXListViewFooter(Context context) {
        super(context);
    }
}
