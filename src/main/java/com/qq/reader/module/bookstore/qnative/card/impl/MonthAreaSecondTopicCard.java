/*
 * Topic list card that reuses the book collection list card. It swaps in its own row layout and an
 * item type that hands each row's data to MonthAreaSecondTopicLayout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.item.BookCollectListItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

/**
 * 专题专区
 */
public class MonthAreaSecondTopicCard extends ListCard4BookCollectList {

    private static final String TAG = "MonthAreaSecondTopicCard";

    public MonthAreaSecondTopicCard(NativePage page) {
        super(page, TAG);
    }

    @Override
    public BaseItem createListItem() {
        SecondTopicItem item = new SecondTopicItem();
        return item;
    }

    /**
     * 专题专区条目布局id
     */
    @Override
    public int getCardItemLayoutId() {
        return R.layout.item_month_area_second_topic;
    }

    public static class SecondTopicItem extends BookCollectListItem {
        @Override
        public void bindView(View view, int position, boolean scrolling) {
            // The row's root view must be a MonthAreaSecondTopicLayout or this cast fails; the
            // position and scrolling arguments are not used.
            MonthAreaSecondTopicLayout secondTopicLayout = (MonthAreaSecondTopicLayout) view;
            secondTopicLayout.setBookCollectListItemData(this);
        }
    }

}
