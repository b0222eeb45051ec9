/*
 * A vertical LinearLayout that inflates single_book_view into itself. setBookInfoData fills the
 * title, author, intro and cover from a BookItem. setDividerVisible shows or hides the divider.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.ixlefen.fangtang.R;

/** One book in a column list: cover, title, author and intro, with a divider above it. */
public class SingleBookView extends LinearLayout {
    public SingleBookView(Context context) {
        this(context, null);
    }

    public SingleBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attached to this view, so the layout's children become this view's children and
        // findViewById finds them.
        LayoutInflater.from(context).inflate(R.layout.single_book_view, this, true);
    }

    /** Shows the book; categoryType picks what the line under the title tells (unused: author). */
    public void setBookInfoData(BookItem item, int categoryType) {
        ((TextView) findViewById(R.id.single_book_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.single_book_author)).setText(item.getAuthor());
        ((TextView) findViewById(R.id.single_book_intro)).setText(item.getIntro());
        // The cover URL is built from the book id by DensityUtil.getBookCoverUrl and loaded with
        // the shared cover options.
        ImageLoader.getInstance(getContext()).displayImage(DensityUtil.getBookCoverUrl(item.getBookId()),
                (ImageView) findViewById(R.id.single_book_cover), ImageOptions.getInstance().getCoverOptions());
    }

    public void setDividerVisible(boolean visible) {
        // GONE takes the divider out of the layout, where INVISIBLE would keep its space. The
        // first item in a list can drop it this way.
        findViewById(R.id.single_book_divider).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
