/*
 * Shows up to three books in three separate SingleBookInfo slots, one book per slot, and parses
 * each list entry as a plain BookItem. It fills displayBookItemList the same way as the horizontal
 * card. It then walks the fixed slot ids in order, hiding any slot past the end of the list and
 * wiring each remaining slot to open its book and report the click.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class MonthArea3BookVerticalCard extends MonthAreaBaseCard {
    private static final String TAG = "MonthArea3BookVerticalCard";

    public MonthArea3BookVerticalCard(NativePage np) {
        super(np, TAG);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_month_area_3book_vertical;
    }

    @Override
    protected void showBook() {
        displayBookItemList.clear();
        if (showRandomIndexList != null) {
            // The random indices are read for the first mDispaly entries, so showRandomIndexList
            // is expected to hold at least that many.
            for (int i = 0; i < mDispaly; i++) {
                displayBookItemList.add((BookItem) getItemList().get(showRandomIndexList[i]));
            }
        } else {
            for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
                displayBookItemList.add((BookItem) getItemList().get(i));
            }
        }
        // Slot order matches list order: slot i shows displayBookItemList.get(i) and reports
        // position i.
        int[] bodyLayoutIds = {R.id.body_layout, R.id.body_layout_1, R.id.body_layout_2};
        for (int i = 0; i < bodyLayoutIds.length; i++) {
            SingleBookInfo singleBookInfo = (SingleBookInfo) ViewUtils.findView(getRootView(), bodyLayoutIds[i]);
            // Every slot without a book is hidden, so a later slot never keeps an earlier
            // book.
            if (displayBookItemList.size() <= i) {
                singleBookInfo.setVisibility(View.GONE);
                continue;
            }
            singleBookInfo.setVisibility(View.VISIBLE);
            // The background and book are set again each time showBook runs, including after the
            // base card's reshuffle button.
            singleBookInfo.getRlBookContainer().setBackgroundResource(R.drawable.stacktab_card_bg_selector);
            final BookItem item = displayBookItemList.get(i);
            singleBookInfo.setBookInfoCategoryByCategoryType(item, 3);
            // Copied to a final local so that each listener keeps its own slot index instead of
            // the loop variable.
            final int position = i;
            singleBookInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the book needs the event listener, but the statistics below are sent
                    // even when it is null.
                    if (getEvnetListener() != null) {
                        item.handleClick(getEvnetListener());
                    }
                    normalClickStat(position);
                    algorithmClickStat(position);
                }
            });
        }
    }

    @Override
    protected BaseItem parseBookItem(JSONObject jsonObj) {
        BaseItem tempItem = new BookItem();
        tempItem.parseData(jsonObj);
        return tempItem;
    }
}
