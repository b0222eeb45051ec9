/*
 * A list card whose rows are BookItems, each shown as a rank row with its 1-based rank, title and
 * popularity count; parsing and row inflation come from ListCardCommon.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

/** The heat ranking's list: rank, book title and its heat (the item's popularityCount). */
public class CommentSquareRankCard extends ListCardCommon {

    public CommentSquareRankCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    public BaseItem createListItem() {
        return new BookItem();
    }

    @Override
    public int getCardItemLayoutId() {
        return R.layout.comment_square_rank_item;
    }

    @Override
    protected void bindItemView(BaseItem item, View view, int position) {
        // The cast holds because createListItem here always makes BookItems. Position is 0-based,
        // so the first row shows rank "1".
        BookItem book = (BookItem) item;
        ((TextView) view.findViewById(R.id.rank_index)).setText(String.valueOf(position + 1));
        ((TextView) view.findViewById(R.id.rank_book_name)).setText(book.getTitle());
        ((TextView) view.findViewById(R.id.rank_heat)).setText(book.getPopularityCount());
    }
}
