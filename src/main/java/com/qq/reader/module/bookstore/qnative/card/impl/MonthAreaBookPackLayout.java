/*
 * A custom view that shows a single book pack. It inflates its own child layout and looks up the
 * cover, title, count, intro and both price views once. setBookPackItem then copies a
 * BookPackItem's prepared texts into those views. The owning card reaches the inner container
 * through getLlPackContainer to set its background.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.ViewUtils;
import com.ixlefen.fangtang.R;

/**
 * 包月书包某一个物品详情
 */
public class MonthAreaBookPackLayout extends LinearLayout {

    private LinearLayout llPackContainer;
    private TextView bookCountView;
    private ImageView packImage;
    private TextView titleView;
    private TextView introView;
    private TextView showPriceView;
    private TextView originPriceView;

    public MonthAreaBookPackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated children belong to this view and initViews can
        // find them; the lookup must come after the inflate.
        LayoutInflater.from(context).inflate(R.layout.layout_month_area_book_pack, this, true);
        initViews();
    }

    private void initViews() {
        llPackContainer = (LinearLayout) ViewUtils.findView(this, R.id.ll_pack_container);
        packImage = (ImageView) ViewUtils.findView(this, R.id.iv_pack_image);
        titleView = (TextView) ViewUtils.findView(this, R.id.tv_pack_title);
        bookCountView = (TextView) ViewUtils.findView(this, R.id.tv_book_count);
        introView = (TextView) ViewUtils.findView(this, R.id.tv_pack_intro);
        showPriceView = (TextView) ViewUtils.findView(this, R.id.tv_show_price);
        originPriceView = (TextView) ViewUtils.findView(this, R.id.tv_origin_price);
    }

    public void setBookPackItem(MonthAreaBookPackCard.BookPackItem bookPackItem) {
        // The cover loads through the shared image loader with its default options.
        ImageLoader.getInstance(getContext()).displayImage(bookPackItem.getImageUrl(), packImage, ImageOptions.getInstance().getDefaultOptions());
        titleView.setText(bookPackItem.getTitle());
        bookCountView.setText(bookPackItem.getBookCountText());
        introView.setText(bookPackItem.getIntro());
        showPriceView.setText(bookPackItem.getShowPriceText());
        originPriceView.setText(bookPackItem.getOriginPriceText());
        // The strike-through flag is OR'd into the current flags, so other paint flags survive and
        // repeated binds give the same result.
        originPriceView.setPaintFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public LinearLayout getLlPackContainer() {
        return llPackContainer;
    }
}
