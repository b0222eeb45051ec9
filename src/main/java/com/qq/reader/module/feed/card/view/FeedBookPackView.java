/*
 * Binds one BookBagItem into an inflated vertical layout. It sets the three texts, then fills or
 * hides the three fixed cover slots depending on how many book ids the item has.
 */
package com.qq.reader.module.feed.card.view;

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
import com.qq.reader.module.bookstore.qnative.item.BookBagItem;
import com.ixlefen.fangtang.R;

import java.util.List;

/** One book bag in a list: up to 3 covers, its title, intro and prices, and a divider below. */
public class FeedBookPackView extends LinearLayout {
    /**
     * Only three slots, so book ids past the third are never shown.
     */
    private static final int[] COVER_IDS = {R.id.book_pack_cover_0, R.id.book_pack_cover_1, R.id.book_pack_cover_2};

    public FeedBookPackView(Context context) {
        this(context, null);
    }

    public FeedBookPackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.feed_book_pack_view, this, true);
    }

    /**
     * Views are looked up on each call because they are this view's own inflated children.
     */
    public void setBookBagItemData(BookBagItem item) {
        ((TextView) findViewById(R.id.book_pack_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.book_pack_intro)).setText(item.getIntro());
        ((TextView) findViewById(R.id.book_pack_price)).setText(item.getPrice());
        // getBookIds must not be null. With two ids, slots 0 and 1 load covers and slot 2 is
        // hidden.
        List<Long> ids = item.getBookIds();
        for (int i = 0; i < COVER_IDS.length; i++) {
            ImageView cover = (ImageView) findViewById(COVER_IDS[i]);
            if (i < ids.size()) {
                // Visibility is set again on every bind, since an earlier bind may have hidden
                // this slot.
                cover.setVisibility(VISIBLE);
                // The cover URL is derived from the book id and loaded asynchronously with the
                // shared cover options.
                ImageLoader.getInstance(getContext()).displayImage(DensityUtil.getBookCoverUrl(ids.get(i)), cover,
                        ImageOptions.getInstance().getCoverOptions());
            } else {
                cover.setVisibility(GONE);
            }
        }
    }

    public void setDividerVisible(boolean visible) {
        findViewById(R.id.book_pack_divider).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
