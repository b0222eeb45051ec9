/*
 * Tracks which ad keys get a red dot, in the "adv_red_tip" preferences: KEYS holds the keys the
 * server last marked new, SEEN every key the user has opened. A key shows a dot while it is in
 * KEYS and not in SEEN. Saving new keys replaces KEYS but leaves SEEN as it is, so a key once
 * dismissed never shows a dot again.
 */
package com.qq.reader.cservice.adv;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The red dots of entrances that point at new ads: an entrance's ad key shows a red dot until the
 * user opens it.
 */
public class AdvManager2 {
    private static final String PREFS = "adv_red_tip";
    private static final String KEYS = "keys";
    private static final String SEEN = "seen";

    /** Remembers the ad keys the server now marks as new. */
    public static void saveRedTipAdvKeys(List<String> keys) {
        prefs().edit().putStringSet(KEYS, new HashSet<>(keys)).apply();
    }

    public static boolean shouldShowRedTip(String key) {
        return key != null && prefs().getStringSet(KEYS, new HashSet<String>()).contains(key)
                && !prefs().getStringSet(SEEN, new HashSet<String>()).contains(key);
    }

    public static void dismissRedTip(String key) {
        // Copied because the set getStringSet returns must not be changed in place.
        Set<String> seen = new HashSet<>(prefs().getStringSet(SEEN, new HashSet<String>()));
        seen.add(key);
        prefs().edit().putStringSet(SEEN, seen).apply();
    }

    /** True while some remembered key is unseen; with includeSeen, while any key is remembered. */
    public static boolean hasUnreadAdv(boolean includeSeen) {
        Set<String> keys = prefs().getStringSet(KEYS, new HashSet<String>());
        for (String key : keys) {
            // With includeSeen any remembered key counts, so the answer is false only when KEYS is
            // empty.
            if (includeSeen || shouldShowRedTip(key)) {
                return true;
            }
        }
        return false;
    }

    private static SharedPreferences prefs() {
        return ReaderApplication.getApplicationImp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
