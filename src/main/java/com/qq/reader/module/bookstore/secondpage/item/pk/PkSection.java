/*
 * Holds one side of a PK from its JSON: the title, the vote count and the books. parse never
 * returns null.
 */
package com.qq.reader.module.bookstore.secondpage.item.pk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One side (red or blue) of a book PK: its name, its votes and its books. */
public class PkSection {
    public String title = "";
    public int votes;
    public List<PkBook> books = new ArrayList<>();

    public static PkSection parse(JSONObject json) {
        PkSection section = new PkSection();
        // A null side gives an empty section: title "", 0 votes and no books.
        if (json == null) {
            return section;
        }
        section.title = json.optString("title");
        section.votes = json.optInt("votes");
        JSONArray books = json.optJSONArray("books");
        for (int i = 0; books != null && i < books.length(); i++) {
            JSONObject book = books.optJSONObject(i);
            // Entries that are not objects are skipped, so the order of the remaining books is
            // kept.
            if (book != null) {
                section.books.add(PkBook.parse(book));
            }
        }
        return section;
    }
}
