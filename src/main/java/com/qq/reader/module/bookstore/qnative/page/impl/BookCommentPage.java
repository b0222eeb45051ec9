/*
 * Lists every reader's public ideas on a book; it keeps the notes page's parsing, paging and
 * fragment and changes only the server path.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

/**
 * Everyone's public ideas on a book (URL_BUILD_PERE_BOOK_ID), one card each, paged.
 */
public class BookCommentPage extends BookNotesPage {

    public BookCommentPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    protected String getListPath() {
        // mine=0 asks for all readers' ideas, where the notes page asks with mine=1 for the user's
        // own.
        return "note/ideaList?mine=0&bid=";
    }
}
