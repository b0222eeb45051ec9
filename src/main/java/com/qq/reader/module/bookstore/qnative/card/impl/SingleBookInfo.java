/*
 * Inflates its layout into itself once and keeps the views. setBookInfo fills the name, intro,
 * info line and cover, and the category variants run it first and may then replace the info line
 * with author plus category. The divider's visibility and the container view are exposed to hosts.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.ixlefen.fangtang.R;

/**
 * One book in a row: cover, name, intro and a line of author and category.
 */
public class SingleBookInfo extends LinearLayout {
    /** Category type: the line shows the author and the category. */
    public static final int CATEGORY_AUTHOR_AND_CATEGORY = 3;

    private final RelativeLayout mContainer;
    private final ImageView mCover;
    private final TextView mName;
    private final TextView mIntro;
    private final TextView mInfo;
    private final View mDivider;

    public SingleBookInfo(Context context) {
        this(context, null);
    }

    public SingleBookInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the findViewById calls below find the inflated children
        // directly.
        LayoutInflater.from(context).inflate(R.layout.single_book_info, this, true);
        mContainer = (RelativeLayout) findViewById(R.id.rl_book_container);
        mCover = (ImageView) findViewById(R.id.concept_cover_img);
        mName = (TextView) findViewById(R.id.concept_title);
        mIntro = (TextView) findViewById(R.id.concept_content);
        mInfo = (TextView) findViewById(R.id.concept_author);
        mDivider = findViewById(R.id.single_book_divider);
    }

    public RelativeLayout getRlBookContainer() {
        return mContainer;
    }

    public void setBookInfo(BookItem book) {
        mName.setText(book.getBookName());
        mIntro.setText(book.getIntro());
        // The info line defaults to the author alone; the category variants may overwrite it
        // afterwards.
        mInfo.setText(book.getAuthor());
        // The cover is loaded by the image loader with the shared cover options.
        ImageLoader.getInstance(getContext()).displayImage(book.getCoverUrl(), mCover,
                ImageOptions.getInstance().getCoverOptions());
    }

    /** The book, with its info line after the category type (3: author and category). */
    public void setBookInfoCategoryByCategoryType(BookItem book, int categoryType) {
        // setBookInfo runs first, so the author-only line stays as the fallback.
        setBookInfo(book);
        // Any other type, or an empty category, keeps just the author; e.g. author "A" and
        // category "C" with type 3 give "A · C".
        if (categoryType == CATEGORY_AUTHOR_AND_CATEGORY && !TextUtils.isEmpty(book.getCategory())) {
            mInfo.setText(book.getAuthor() + " · " + book.getCategory());
        }
    }

    /** The book, with its second-level category on the info line. */
    public void setBookInfoCategoryLv2(BookItem book) {
        // Same as type 3, so it shows the book's category from getCategory.
        setBookInfoCategoryByCategoryType(book, CATEGORY_AUTHOR_AND_CATEGORY);
    }

    public void setShowDivider(boolean show) {
        // GONE removes the divider's space as well.
        mDivider.setVisibility(show ? VISIBLE : GONE);
    }
}
