/*
 * Builds a card that shows a fixed number of books in one horizontal BookInfoType_3 view and
 * parses each list entry as a BookItemDetail. The books come either from the random index
 * selection kept by MonthAreaBaseCard or from list order. The base class decides when showBook
 * runs; this class only fills displayBookItemList and binds it, so the base-class statistics see
 * the same books the user sees.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BookItemDetail;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class MonthArea3BookHorizontalCard extends MonthAreaBaseCard {
    private static final String TAG = "MonthArea3BookHorizontalCard";
    /**
     * Passed to setBookInfo along with the book list.
     */
    protected boolean isDiscount = false;
    /**
     * Maximum number of lines for each book name, applied to the view before it is shown.
     */
    protected int bookNameMaxLine = 2;

    public MonthArea3BookHorizontalCard(NativePage np) {
        super(np, TAG);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_month_area_3book_horizontal;
    }

    @Override
    protected void showBook() {
        displayBookItemList.clear();
        if (showRandomIndexList != null) {
            for (int i = 0; i < mDispaly; i++) {
                displayBookItemList.add((BookItem) getItemList().get(showRandomIndexList[i]));
            }
        } else {
            // Without a random selection, the first mDispaly items are used, and the size check
            // stops a short list from being read past its end.
            for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
                displayBookItemList.add((BookItem) getItemList().get(i));
            }
        }
        if (displayBookItemList.size() > 0) {
            BookInfoType_3 bookInfo = (BookInfoType_3) ViewUtils.findView(getRootView(), R.id.reccard_body_layout);
            bookInfo.setBookNameMaxLine(this.bookNameMaxLine);
            bookInfo.setVisibility(View.VISIBLE);
            // A partial row is hidden rather than shown: with mDispaly 3 and only 2 books, the
            // view is made visible and then set to GONE. An empty list leaves the view as it was.
            if (displayBookItemList.size() >= mDispaly) {
                bookInfo.setBookInfo(displayBookItemList, isDiscount);
                bookInfo.setNewReportListener(new BookInfoType_3.BookClickListener() {
                    @Override
                    public void onBookClick(long originalBid, int position) {
                        normalClickStat(position);
                        algorithmClickStat(position);
                    }
                });
                bookInfo.setBookOnClickListener(displayBookItemList, getEvnetListener());
            } else {
                bookInfo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected BaseItem parseBookItem(JSONObject jsonObj) {
        BaseItem tempItem = new BookItemDetail();
        tempItem.parseData(jsonObj);
        return tempItem;
    }
}
