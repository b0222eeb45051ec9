/*
 * Lists the books a question can be linked to and keeps one picked book across pages. The
 * constructor seeds the pick from the bundle's bid, and parseData marks matching rows as each page
 * arrives. applyPagePosition toggles the pick and re-marks every loaded row, and getResultIntent
 * hands the pick back. A pickedBid of 0 means nothing is picked.
 */
package com.qq.reader.module.sns.question.page;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.question.card.QuestionLinkBookCard;
import com.qq.reader.module.sns.question.fragment.NativePageFragmentforLinkBook;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The books a question can be linked to ("bookList": {bid, title, author, cover}), a page at a
 * time. One book is picked at a time (a tap on the picked one takes it back); the book given as
 * "bid" when the page opened starts picked. The screen returns the picked book.
 */
public class SnsQuestionPage extends NativePageBase {
    public static final String PAGE_NAME = "pn_question_link_book";
    public static final String KEY_BID = "bid";
    public static final String KEY_BOOK_NAME = "bookName";

    /**
     * 0 when nothing is picked.
     */
    private long pickedBid;
    /**
     * Set by taps; a pick seeded from the bundle has no name until getResultIntent finds it among
     * the loaded rows.
     */
    private String pickedName;

    public SnsQuestionPage(Bundle bundle) {
        super(bundle);
        // Parsed from its text form, so a Long 123 or a String "123" both give 123. A missing or
        // non-numeric bid gives 0.
        Object bid = bundle.get(KEY_BID);
        try {
            pickedBid = bid == null ? 0 : Long.parseLong(bid.toString());
        } catch (NumberFormatException e) {
            pickedBid = 0;
        }
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // A missing authorId is sent empty. The current page index makes each load fetch the next
        // page of books.
        return new BookClubJump(bundle).buildUrl(null, "question/linkBooks?authorId="
                + bundle.getString("authorId", "") + "&pageIndex=" + getCurrentPageIndex());
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentforLinkBook.class;
    }

    /**
     * Always true, so the page never reports that the list has ended.
     */
    @Override
    public boolean canLoadMore() {
        return true;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONArray books = json.optJSONArray("bookList");
        for (int i = 0; books != null && i < books.length(); i++) {
            JSONObject book = books.optJSONObject(i);
            // Building the id from the bid gives each book its own key in cardMap.
            QuestionLinkBookCard card = new QuestionLinkBookCard(this, "linkbook_" + book.optLong("bid"));
            card.setEventListener(getEventListener());
            if (card.fillData(book)) {
                // Rows on later pages are marked when they match the current pick, so the pick
                // survives paging.
                card.setPreCheck(pickedBid != 0 && card.getBookId() == pickedBid);
                cardList.add(card);
                cardMap.put(card.getCardId(), card);
            }
        }
    }

    /** The row at position was tapped: it becomes the picked book, or is taken back. */
    public void applyPagePosition(int position) {
        // Positions outside the loaded rows are ignored.
        if (position < 0 || position >= cardList.size()) {
            return;
        }
        // The cast holds for the rows this parseData adds, which are all QuestionLinkBookCard.
        QuestionLinkBookCard tapped = (QuestionLinkBookCard) cardList.get(position);
        // For example, with 5 picked, a tap on book 5 clears the pick (bid 0, name null). A tap on
        // book 8 picks 8 and takes its name.
        boolean pick = tapped.getBookId() != pickedBid;
        pickedBid = pick ? tapped.getBookId() : 0;
        pickedName = pick ? tapped.getBookName() : null;
        for (BaseCard card : cardList) {
            QuestionLinkBookCard row = (QuestionLinkBookCard) card;
            boolean checked = pickedBid != 0 && row.getBookId() == pickedBid;
            // Only rows that have a check box get it updated; every row's pre-check flag is set.
            if (row.mCheckBox != null) {
                row.setCheckBox(checked);
            }
            row.setPreCheck(checked);
        }
    }

    /** The picked book (bid, bookName), or null when none is picked. */
    @Override
    public Intent getResultIntent() {
        // Without a pick there is no result.
        if (pickedBid == 0) {
            return null;
        }
        for (BaseCard card : cardList) {
            // The name is looked up only while unknown. If the picked book isn't among the loaded
            // rows, the intent carries its bid with a null name.
            if (pickedName == null && ((QuestionLinkBookCard) card).getBookId() == pickedBid) {
                pickedName = ((QuestionLinkBookCard) card).getBookName();
            }
        }
        Intent intent = new Intent();
        // The extras use the same keys the page reads its starting bid with.
        intent.putExtra(KEY_BID, pickedBid);
        intent.putExtra(KEY_BOOK_NAME, pickedName);
        return intent;
    }
}
