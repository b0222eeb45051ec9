/*
 * Shows one audio book entry. The constructor inflates its layout into this RelativeLayout and
 * caches the child views. setBookInfo fills the title, description, anchor name and cover from a
 * BookItem, and setDividerVisible lets the owner hide the divider view.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.ixlefen.fangtang.R;

public class SingleListenBookInfo extends RelativeLayout {

    private ImageView coverImage;
    private TextView titleView;
    private TextView contentView;
    private TextView anchorView;

    private View dividerView;

    public SingleListenBookInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before initViews, which looks the children up by id.
        LayoutInflater.from(context).inflate(R.layout.single_bookitem_listen_layout, this, true);

        initViews();
    }

    private void initViews() {
        coverImage = (ImageView) findViewById(R.id.concept_cover_img);
        titleView = (TextView) findViewById(R.id.concept_title);
        anchorView = (TextView) findViewById(R.id.concept_anchor);
        contentView = (TextView) findViewById(R.id.concept_content);
        dividerView = findViewById(R.id.localstore_adv_divider);
    }

    public void setBookInfo(BookItem book) {
        titleView.setText(book.getTitle());
        contentView.setText(book.getDescription());
        anchorView.setText(book.getAnchor());

        // The cover goes through the shared ImageLoader with the same cover options as the other
        // single-book rows.
        ImageLoader.getInstance(getContext()).displayImage(book.getCoverUrl(), coverImage, ImageOptions.getInstance().getCoverOptions());
    }

    public void setDividerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden divider takes no layout space.
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }
}
