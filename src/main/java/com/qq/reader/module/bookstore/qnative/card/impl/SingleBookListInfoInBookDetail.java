/*
 * A list row for one book list on a book's detail page; it adds nothing to SingleBookListInfo and
 * only passes the two view constructors through, so it draws and behaves exactly like that class.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.module.booklist.square.card.SingleBookListInfo;

/**
 * One book list on a book's detail page (BookListIncludeThisBookCard): shown as in the list of
 * book lists.
 */
public class SingleBookListInfoInBookDetail extends SingleBookListInfo {
    public SingleBookListInfoInBookDetail(Context context) {
        super(context);
    }

    public SingleBookListInfoInBookDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
