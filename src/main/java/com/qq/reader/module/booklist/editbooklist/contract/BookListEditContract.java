/*
 * Splits the edit screen from its presenter. The presenter keeps the list, counts and flags and
 * tells the view what to show, while rows bind through ItemView by position. Either loadBookList
 * or initNewBookList starts a session, and pause and destroy end it.
 */
package com.qq.reader.module.booklist.editbooklist.contract;

import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;

import java.util.ArrayList;

/**
 * Creating or editing a book list: the screen (view), one row per book (item view) and the
 * presenter that holds the list and decides each step.
 */
public interface BookListEditContract {

    interface BookListEditView {
        /**
         * maxSize is how many more books may still be added, not the list's whole limit.
         */
        void showAddBookPage(int maxSize);

        void setAddBookHint(String text);

        /**
         * shouldJumpToBookList carries the flag given to initNewBookList.
         */
        void onSaveSuccess(BookList result, boolean shouldJumpToBookList);

        void showExitDialog();

        void setSubmitProgress(boolean show);

        void setLoadingVisible(boolean visible);

        void setLoadingFailedVisible(boolean visible);

        void setListVisible(boolean visible);

        void showEditLimitDialog(int maxModifyCount);

        void setTitleText(String text);

        void setDesText(String text);

        void setSubmitEnabled(boolean enabled);

        void setAddBookEnabled(boolean enabled);

        void notifyListChanged();

        void showToast(int resId);

        void showToastText(String text);

        void finish();
    }

    interface ItemView {
        void bind(BookListBook book);
    }

    interface BookListEditPresenter {
        /** Edit mode: the list handed in, or the one the server has under the id. */
        void loadBookList(BookList bookList, long bookListId);

        /** Create mode: a new list of at most maxBookNum books. */
        void initNewBookList(int maxBookNum, boolean needJumpBookList);

        void submit();

        void onBack();

        void onTitleChanged(String title);

        void onDescriptionChanged(String description);

        /**
         * Returns false once the text has reached its limit, so the screen can refuse more input.
         */
        boolean canInputTitle();

        boolean canInputDescription();

        void onAddBookClick();

        /**
         * Returns a copy, so changing it does not change the list.
         */
        ArrayList<BookListBook> getAddedBooks();

        void onBooksAdded(ArrayList<BookListBook> books);

        int getBookCount();

        void bindItem(int position, ItemView itemView);

        /**
         * Removes every book with that id.
         */
        void removeBook(long bookId);

        /** True when the reason is taken (it fits the limits). */
        boolean updateRecommendReason(long bookId, String reason);

        void pause();

        void destroy();
    }
}
