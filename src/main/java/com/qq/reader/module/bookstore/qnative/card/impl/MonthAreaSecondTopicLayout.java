/*
 * Row view for one topic. It inflates its own layout and caches the cover, title, intro and
 * divider views. setBookCollectListItemData fills them from a BookCollectListItem, and
 * setDividerVisible toggles the divider separately.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.item.BookCollectListItem;
import com.ixlefen.fangtang.R;

/**
 * 专题专区条目布局
 */
public class MonthAreaSecondTopicLayout extends LinearLayout {

    private ImageView coverImage;
    private TextView titleView;
    private TextView introView;
    private View dividerView;

    public MonthAreaSecondTopicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The children attach to this view, so initViews must run after the inflate to find them.
        LayoutInflater.from(context).inflate(R.layout.layout_month_area_second_topic, this, true);
        initViews();
    }

    private void initViews() {
        coverImage = (ImageView) ViewUtils.findView(this, R.id.iv_topic_image);
        titleView = (TextView) ViewUtils.findView(this, R.id.tv_topic_title);
        introView = (TextView) ViewUtils.findView(this, R.id.tv_topic_intro);
        dividerView = ViewUtils.findView(this, R.id.layout_divider);
    }

    /**
     * 设置分割线是否可见
     */
    public void setDividerVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden divider takes no space in the row.
        if (visible) {
            dividerView.setVisibility(VISIBLE);
        }
        else {
            dividerView.setVisibility(GONE);
        }
    }

    /**
     * 设置专题信息
     */
    public void setBookCollectListItemData(BookCollectListItem item) {
        // Only the image, title and intro are bound; the divider's visibility is left as it was.
        ImageLoader.getInstance(getContext()).displayImage(item.getImageUrl(), coverImage, ImageOptions.getInstance().getDefaultOptions());
        titleView.setText(item.getTitle());
        introView.setText(item.getIntro());
    }
}
