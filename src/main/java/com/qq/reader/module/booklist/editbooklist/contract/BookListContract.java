/*
 * Pairs the book-search screen with its presenter. The presenter is set up with init, then drives
 * the screen as searches, suggestion lookups, page loads and picks go on. commit hands the picks
 * back through finishWithResult, and destroy ends the presenter's calls to the screen.
 */
package com.qq.reader.module.booklist.editbooklist.contract;

import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.model.BookListKeyword;
import com.qq.reader.module.booklist.editbooklist.model.BookListModel;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Searching books to add to a book list: the screen and what drives it.
 */
public interface BookListContract {
    /**
     * Extends EventListener so the result cards can hand their events to the screen.
     */
    interface BookListView extends EventListener {
        void showSearchBar();

        void setResultVisible(boolean visible);

        void refreshList();

        void showToast(String toast);

        /** Leaves with the books picked so far (result 1, "addBookDataListKey"). */
        void finishWithResult(ArrayList<BookListBook> books);

        void showKeywords(List<BookListKeyword> keywords);

        /** The first page of a new search. */
        void showBookList(BookListModel bookList);

        /** More results came, or a pick changed. */
        void onBookListChanged(BookListModel model);

        void setLoadingVisible(boolean visible);

        void setLoadFailedVisible(boolean visible);

        void setNoneVisible(boolean visible);

        /** Loading more failed. */
        void stopLoading();
    }

    interface BookListPresenter {
        /** The books the list holds already, and how many it may hold in all. */
        void init(ArrayList<BookListBook> addedBooks, int countLimit);

        void loadSuggestions(String keyword);

        void search(String keyword);

        void loadMore();

        /** A tap on a result row (position counted as the list counts it). */
        void onBookClick(int position);

        void commit();

        void destroy();
    }
}
