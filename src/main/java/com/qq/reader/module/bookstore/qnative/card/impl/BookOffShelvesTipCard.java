/*
 * Declares an empty card that sets a fixed data state in its constructor, supplies a fixed layout,
 * rejects every payload in parseData and binds nothing in attachView.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 作品下架提示卡
 */
public class BookOffShelvesTipCard extends BaseEmptyCard {
    public BookOffShelvesTipCard(NativePage bindPage, String cardId) {
        super(bindPage, cardId);
        // The data state is set at construction, before any parse step runs.
        mDataState = 1001;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_book_off_shelves_tip;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Returns false for every payload, without reading the JSON.
        return false;
    }

    /**
     * Binds no data, so the inflated layout is shown exactly as defined.
     */
    @Override
    public void attachView() {

    }
}
