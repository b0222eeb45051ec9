/*
 * Holds a PK book's id and name from its JSON. parse needs a non-null object.
 */
package com.qq.reader.module.bookstore.secondpage.item.pk;

import org.json.JSONObject;

/** A book on one side of a book PK. */
public class PkBook {
    public String bookId;
    public String bookName;

    public static PkBook parse(JSONObject json) {
        PkBook book = new PkBook();
        // The id comes from "bid" and the name from "title". Missing keys give "".
        book.bookId = json.optString("bid");
        book.bookName = json.optString("title");
        return book;
    }
}
