/*
 * Adds nothing to SingleBookListInfo except the two constructors, which let it be created in code
 * or inflated from XML.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.module.booklist.square.card.SingleBookListInfo;

/**
 * A book list's row in the feed: the square's book-list row.
 */
public class SingleBookListForInfoStream extends SingleBookListInfo {
    public SingleBookListForInfoStream(Context context) {
        super(context);
    }

    public SingleBookListForInfoStream(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
