/*
 * Shows the book of a detail page: parseData fills one BookItem from the JSON and accepts the card
 * only when the item's id is positive. attachView hands that item to the BookInfo view and makes
 * the read button open the book online by its id and name.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderJump;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONObject;

/** The book of a detail page ("book"): its {@link BookInfo} and "立即阅读", which opens it in the reader. */
public class BookDetailInfoCard extends BaseCard {
    /**
     * Final and shared by both methods; parseData refills this one object instead of replacing it.
     */
    private final BookItem book = new BookItem();

    public BookDetailInfoCard(NativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_bookdetail_info;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        book.parseData(json);
        // A book id of 0 or below makes parseData report failure, so the card is not accepted.
        return book.getBookId() > 0;
    }

    @Override
    public void attachView() {
        ((BookInfo) ViewUtils.findView(getRootView(), R.id.bookdetail_bookinfo)).setBookInfo(book);
        ViewUtils.findView(getRootView(), R.id.bookinfo_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is fetched from the event listener at tap time, and the numeric id
                // is passed as a string.
                ReaderJump.openOnlineBook(getEvnetListener().getFromActivity(), String.valueOf(book.getBookId()),
                        book.getBookName());
            }
        });
    }
}
