/*
 * Builds the detail page of one book list from the server's reply. parseData turns each entry of
 * the reply's book array into a book card, then adds the head cards built from the whole reply.
 * The full sets of head cards and book cards are kept apart from the base class's card list.
 * showCategory rebuilds that card list from them whenever the category changes, so filtering never
 * loses a card.
 */
package com.qq.reader.module.booklist.detail.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.detail.card.AuthorInfoCard;
import com.qq.reader.module.booklist.detail.card.BookListDetailCard;
import com.qq.reader.module.booklist.detail.card.BookSizerCard;
import com.qq.reader.module.booklist.detail.card.ItemBookCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One book list's detail (enter bundle "bookListId"): the list's head, its creator, the category
 * strip and one card per book. The cards fill the shared {@link #bookList}.
 */
public class BookListDetailPage extends NativePageBase {
    public static final String KEY_BOOK_LIST_ID = "bookListId";

    /**
     * Replaced with a fresh list on every parse.
     */
    public BookList bookList = new BookList();
    /** All book cards of the reply; the card list shows those of the chosen category. */
    private final List<BaseCard> mBookCards = new ArrayList<>();
    /**
     * Head cards that filled from the reply, in the order they were added. They are always shown
     * above the books.
     */
    private final List<BaseCard> mHeadCards = new ArrayList<>();

    public BookListDetailPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentforOther.class;
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // Bundle.getLong gives 0 when the id is missing, so the url then ends in 0.
        return AppConfig2.BOOK_LIST_DETAIL_URL + bundle.getLong(KEY_BOOK_LIST_ID);
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // Everything is reset before the code check, so a failed or repeated reply never leaves
        // cards from an earlier one. On a non-zero code the page stays empty.
        bookList = new BookList();
        bookList.setBooks(new ArrayList<>());
        mBookCards.clear();
        mHeadCards.clear();
        if (json.optInt("code", -1) != 0) {
            return;
        }
        JSONArray books = json.optJSONArray("bookList");
        for (int i = 0; books != null && i < books.length(); i++) {
            ItemBookCard card = new ItemBookCard(this, ItemBookCard.class.getSimpleName());
            // A card whose fillData rejects its entry is dropped and not counted.
            if (card.fillData(books.optJSONObject(i))) {
                card.setEventListener(getEventListener());
                mBookCards.add(card);
            }
        }
        // the head comes after the books: the category strip counts them
        addHead(new BookListDetailCard(this, BookListDetailCard.class.getSimpleName()), json);
        addHead(new AuthorInfoCard(this, AuthorInfoCard.class.getSimpleName()), json);
        addHead(new BookSizerCard(this, BookSizerCard.class.getSimpleName()), json);
        // Starts unfiltered after every parse.
        showCategory(0);
    }

    private void addHead(BaseCard card, JSONObject json) {
        if (card.fillData(json)) {
            card.setEventListener(getEventListener());
            mHeadCards.add(card);
        }
    }

    /** Shows the books of one category (0 for all of them). */
    public void showCategory(int categoryId) {
        cardList.clear();
        cardList.addAll(mHeadCards);
        for (BaseCard card : mBookCards) {
            // Head cards go first, then the matching book cards in reply order. A book of another
            // category type is hidden but stays in mBookCards.
            if (categoryId == 0 || card.getCategoryType() == categoryId) {
                cardList.add(card);
            }
        }
    }

    /** How many books the list holds. */
    public int getTotalCount() {
        // Counts every kept book card, whatever category is shown.
        return mBookCards.size();
    }
}
