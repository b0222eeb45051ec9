/*
 * A lazily made singleton. getInstance is synchronized so that concurrent first calls share one
 * instance, and check returns at once without doing anything.
 */
package com.qq.reader.tinker;

/**
 * Stand-in for the hot-patch check that the reader runs when it shows: the patch service can't be
 * had here, so {@link #check()} finds no patch and changes nothing.
 */
public class TinkerHelper {
    private static TinkerHelper instance;

    public static synchronized TinkerHelper getInstance() {
        if (instance == null) {
            instance = new TinkerHelper();
        }
        return instance;
    }

    public void check() {
    }
}
