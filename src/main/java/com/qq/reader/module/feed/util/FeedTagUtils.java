/*
 * Reads a book's corner-mark type from its JSON and passes it, with a style, to CornerMarkHelper,
 * which draws it on the cover view.
 */
package com.qq.reader.module.feed.util;

import android.widget.ImageView;

import com.qq.reader.module.feed.helper.CornerMarkHelper;

import org.json.JSONObject;

/**
 * The tag on a feed book's cover: read from the book's JSON ("cornerMark") and shown with
 * {@link CornerMarkHelper}.
 */
public class FeedTagUtils {
    public static final int DEFAULT_STYLE = CornerMarkHelper.DEFAULT_STYLE;

    public static int parseTagType(JSONObject book) {
        // A null book or a missing key gives 0.
        return book == null ? 0 : book.optInt("cornerMark");
    }

    public static void showTag(ImageView view, int tagType, int style) {
        CornerMarkHelper.showCornerMark(view, tagType, style);
    }
}
