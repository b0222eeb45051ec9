/*
 * Holds a notice to show over a keyword's results, parsed from JSON. A null result means no
 * notice.
 */
package com.qq.reader.module.bookstore.search.card;

import org.json.JSONObject;

/**
 * A notice the server shows over a keyword's results (e.g. a book that left the store): title,
 * text, and the button that opens a qurl.
 */
public class SearchDialogData {
    public String title;
    public String content;
    public String buttonText;
    public String qurl;

    /** The notice in the JSON, or null when there is none. */
    public static SearchDialogData parse(JSONObject json) {
        // The content field alone decides whether there is a notice. optString gives "" for a
        // missing key.
        if (json == null || json.optString("content").isEmpty()) {
            return null;
        }
        SearchDialogData data = new SearchDialogData();
        data.title = json.optString("title");
        data.content = json.optString("content");
        // A missing title, buttonText or qurl becomes "".
        data.buttonText = json.optString("buttonText");
        data.qurl = json.optString("qurl");
        return data;
    }
}
