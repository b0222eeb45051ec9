/*
 * Rows hold BookItemDetail items: each row's SingleBookInfo shows the book, a text view shows its
 * original price and discount text, and a tap on the row opens the book through handleClick with
 * the card's event listener.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.item.BookItemDetail;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

/**
 * The discounted books: one row per book with its original price and discount text; a tap opens
 * the book.
 */
public class ListCard4DiscountBook extends ListCardCommon {

    public ListCard4DiscountBook(NativePage page, String type) {
        super(page, type);
    }

    @Override
    public BaseItem createListItem() {
        return new BookItemDetail();
    }

    @Override
    public int getCardItemLayoutId() {
        return R.layout.list_card_discount_book_item;
    }

    @Override
    protected void bindItemView(BaseItem item, View view, int position) {
        // The cast holds because createListItem here always makes BookItemDetail items.
        final BookItemDetail book = (BookItemDetail) item;
        SingleBookInfo info = (SingleBookInfo) view.findViewById(R.id.discount_book_info);
        info.setBookInfo(book);
        android.widget.TextView price = (android.widget.TextView) view.findViewById(R.id.discount_book_price);
        // Two spaces separate the parts, e.g. "X" and "Y" give "X  Y"; string concatenation turns
        // a null part into "null".
        price.setText(book.getOriginalPrice() + "  " + book.getFreeText());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event listener is fetched at tap time.
                book.handleClick(getEvnetListener());
            }
        });
    }
}
