/*
 * Keeps ads in one process-wide list and answers lookups by position from it; nothing loads ads,
 * so each position stays empty until saveAdv is called. The set of ready ad ids is static and
 * separate from the list: prepareAdv fills it and isAdvReady reads it. All access is synchronized,
 * so callers on several threads see one consistent list.
 */
package com.qq.reader.cservice.adv;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the app's ad service, which is not rebuilt: it holds the ads it was given, by
 * position, in memory. Nothing fetches ads, so every position answers "no ad" (an empty list)
 * until a caller (a test) saves one.
 */
public class AdvManager {
    private static AdvManager instance;
    private static final Set<Long> ready = new HashSet<>();

    private final List<AdvItem> advs = new ArrayList<>();

    public static synchronized AdvManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdvManager();
        }
        return instance;
    }

    /** The ads of a position, highest priority first; empty when there is none. */
    public synchronized List<AdvItem> getAdvList(String position) {
        // A fresh list, so callers may sort or trim it; the items in it are the same objects this
        // manager holds.
        List<AdvItem> out = new ArrayList<>();
        for (AdvItem item : advs) {
            if (item.getPosition().equals(position)) {
                out.add(item);
            }
        }
        // List.sort is stable, so ads of equal priority keep the order they were saved in.
        out.sort((a, b) -> b.getPriority() - a.getPriority());
        return out;
    }

    /** Keeps the ad, replacing one with the same id. */
    public synchronized void saveAdv(AdvItem item) {
        // Removing first keeps ids unique; the replacement moves to the end of the list.
        advs.removeIf(a -> a.getAdvId() == item.getAdvId());
        advs.add(item);
    }

    /** Stores a changed ad (state, show count); an ad not held is not added. */
    public synchronized void updateAdv(AdvItem item) {
        for (int i = 0; i < advs.size(); i++) {
            if (advs.get(i).getAdvId() == item.getAdvId()) {
                // The passed object takes the stored one's place, so later lookups return it.
                advs.set(i, item);
            }
        }
    }

    /** True when the ad's resource is on hand to show. */
    public static synchronized boolean isAdvReady(AdvItem item) {
        return ready.contains(item.getAdvId());
    }

    /** Gets the ad's resource ready for a later show. */
    public static synchronized void prepareAdv(AdvItem item) {
        // Only marks the id; the set is never cleared, so an ad stays ready for the life of the
        // process.
        ready.add(item.getAdvId());
    }
}
