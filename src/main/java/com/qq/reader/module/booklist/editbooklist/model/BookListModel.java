/*
 * Holds the pages of one search's results as cards on a native page, together with the keyword and
 * the page count the server reports. The presenter fetches each page itself and calls addPage. The
 * model only counts pages and turns books into cards.
 */
package com.qq.reader.module.booklist.editbooklist.model;

import android.os.Bundle;

import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.view.BookListBookSearchCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

/**
 * The results of one book search, page after page: one {@link BookListBookSearchCard} a book.
 */
public class BookListModel extends NativePage {
    private final String mKeyword;
    private int mPageCount;
    private int mLoadedPages;

    public BookListModel(String keyword) {
        super(new Bundle());
        mKeyword = keyword;
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // There is no url, because the presenter fetches the pages, not this page.
        return null;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public int getLoadedPages() {
        return mLoadedPages;
    }

    @Override
    public boolean hasNextPage() {
        // For example, a pageCount of 3 with one page loaded gives true, and the next request asks
        // for page 2.
        return mLoadedPages < mPageCount;
    }

    /** Appends one page of results. */
    public void addPage(int pageCount, java.util.List<BookListBook> books, int[] states) {
        // states must hold at least books.size() entries, one per book in the same order. The
        // latest page count always replaces the earlier one, and an empty page still counts as
        // loaded.
        mPageCount = pageCount;
        mLoadedPages++;
        for (int i = 0; i < books.size(); i++) {
            BookListBookSearchCard card = new BookListBookSearchCard(this, BookListBookSearchCard.class.getSimpleName());
            card.setBookListBook(books.get(i));
            card.setSearchKey(mKeyword);
            card.setBookSelectState(states[i]);
            cardList.add(card);
        }
    }

    public BookListBookSearchCard getCard(int position) {
        return (BookListBookSearchCard) cardList.get(position);
    }

    public int size() {
        return cardList.size();
    }

    /** The screen the cards hand their events to. */
    public void bindActivity(EventListener listener) {
        setEventListener(listener);
        for (BaseCard card : cardList) {
            // Only the cards held at the time of this call get the listener.
            card.setEventListener(listener);
        }
    }
}
