/*
 * An immutable word and type. The search presenter puts the typed word first, then each distinct
 * suggestion.
 */
package com.qq.reader.module.booklist.editbooklist.model;

/**
 * A suggested word in the book search (type 0: "search by this word", 1: a plain word).
 */
public class BookListKeyword {
    private final String keyword;
    private final int type;

    public BookListKeyword(String keyword, int type) {
        this.keyword = keyword;
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getType() {
        return type;
    }
}
