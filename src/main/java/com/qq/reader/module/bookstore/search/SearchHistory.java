/*
 * Keeps recent search keywords in private SharedPreferences as one newline-joined string under
 * KEY, newest first. add reads the current list through load, puts the new word in front, drops
 * any older copy of it, and writes back at most MAX words.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/** A keyword searched before; the last ones searched are kept, newest first. */
public class SearchHistory extends AbsSearchWords {
    private static final String PREFS = "search_history";
    private static final String KEY = "words";
    private static final int MAX = 10;

    public SearchHistory(String keyWord) {
        super(keyWord, 0);
    }

    @Override
    public int[] getIconResIds() {
        return new int[]{0, 0};
    }

    /** The kept keywords, newest first. */
    public static ArrayList<SearchHistory> load(Context context) {
        ArrayList<SearchHistory> out = new ArrayList<>();
        // With nothing stored the default "" splits to a single empty piece. The empty check below
        // skips it, so the list comes back empty.
        String all = prefs(context).getString(KEY, "");
        for (String word : all.split("\n")) {
            if (!TextUtils.isEmpty(word)) {
                out.add(new SearchHistory(word));
            }
        }
        return out;
    }

    /** Keeps a searched keyword first (once), dropping the oldest past MAX. */
    public static void add(Context context, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // A newline is the separator in the stored string, so it is turned into a space first.
        // Otherwise one keyword would load back as two.
        String word = keyword.replace('\n', ' ').trim();
        StringBuilder sb = new StringBuilder(word);
        int count = 1;
        // Example: stored "a\nb\nc" and add("b") give "b\na\nc". The new word counts as the first
        // of the MAX slots.
        for (SearchHistory old : load(context)) {
            // Stops once MAX words are collected, so the eleventh and older entries are dropped.
            if (count >= MAX) {
                break;
            }
            if (!old.getKeyWord().equals(word)) {
                sb.append('\n').append(old.getKeyWord());
                count++;
            }
        }
        prefs(context).edit().putString(KEY, sb.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
