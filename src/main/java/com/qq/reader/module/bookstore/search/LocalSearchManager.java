/*
 * Keeps a set of book names for each category in a private SharedPreferences file, keyed by the
 * category number. One shared instance, tied to the application context, serves all callers.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The index of the user's own books that the search looks in, by category (5 a book on the
 * shelf, 6 an audio book): the names of the books of each category.
 */
public class LocalSearchManager {
    private static final String PREFS = "local_search_index";
    private static LocalSearchManager instance;

    private final Context context;

    private LocalSearchManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalSearchManager getInstance(Context context) {
        // The application context is kept, not the caller's, and a different application context
        // replaces the instance.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new LocalSearchManager(app);
        }
        return instance;
    }

    /** Takes a book off the index of its category. */
    public synchronized void remove(String name, int category) {
        // Synchronized, so two removes running together cannot each read the old set and lose the
        // other's edit.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = String.valueOf(category);
        // Copied because the set returned by getStringSet must not be modified; changing it in
        // place may not be saved.
        Set<String> names = new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
        // Writes only when the name was present; apply saves in the background.
        if (names.remove(name)) {
            prefs.edit().putStringSet(key, names).apply();
        }
    }
}
