/*
 * Tracks page caches weakly and clears them all on demand.
 */
package com.qq.reader.readengine.cache;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Every page cache in use, so the reader can drop all page pictures when it closes. */
public class PageCacheManager {
    /**
     * Weak keys: a cache no one else holds drops out by itself, with no unregister call.
     */
    private static final Set<PageCache> caches = Collections.newSetFromMap(new WeakHashMap<PageCache, Boolean>());

    static synchronized void register(PageCache cache) {
        caches.add(cache);
    }

    public static synchronized void clear() {
        for (PageCache c : caches) {
            c.clear();
        }
    }
}
