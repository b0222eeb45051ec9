/*
 * Wraps one search suggestion: the keyword and type go to AbsSearchWords, and the server's extra
 * details sit in mExtInfo. Suggestions from the server come through parse. A SearchData made with
 * the constructor alone has a null mExtInfo.
 */
package com.qq.reader.module.bookstore.search;

import org.json.JSONObject;

/**
 * A suggestion for the typed keyword: a word the server suggests (with what it tells about it:
 * a description, the role it names, how many books and collections), or a book of the shelf.
 */
public class SearchData extends AbsSearchWords {
    /** What the server tells about a suggested word. */
    public static class ExtInfo {
        public String desc;
        public String roleName;
        public int bookCount;
        public int collectCount;
    }

    public ExtInfo mExtInfo;

    public SearchData(String keyWord, int type) {
        super(keyWord, type);
    }

    /** A suggestion of the server: {keyword, type, desc, roleName, bookCount, collectCount}. */
    public static SearchData parse(JSONObject json) {
        // optString and optInt never throw: a missing key gives an empty string or 0. So a bare {}
        // still yields a suggestion with keyword "" and type 0.
        SearchData data = new SearchData(json.optString("keyword"), json.optInt("type"));
        ExtInfo info = new ExtInfo();
        info.desc = json.optString("desc");
        info.roleName = json.optString("roleName");
        info.bookCount = json.optInt("bookCount");
        info.collectCount = json.optInt("collectCount");
        data.mExtInfo = info;
        return data;
    }

    @Override
    public int[] getIconResIds() {
        // Both entries of the pair are 0 for every suggestion.
        return new int[]{0, 0};
    }
}
