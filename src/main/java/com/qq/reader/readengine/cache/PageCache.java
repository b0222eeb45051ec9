/*
 * A three-entry least-recently-used map from page start offset to bitmap; every instance registers
 * itself with PageCacheManager so all can be cleared together.
 */
package com.qq.reader.readengine.cache;

import android.graphics.Bitmap;

import com.qq.reader.readengine.kernel.PageIndex;

import java.util.LinkedHashMap;
import java.util.Map;

/** Pictures of the pages drawn last, by their start in the book (the neighbours for a turn). */
public class PageCache {
    private static final int MAX = 3;
    /**
     * Access order plus removeEldestEntry: after put A, B, C, a get of A and then a put of D drop
     * B.
     */
    private final LinkedHashMap<Long, Bitmap> pages = new LinkedHashMap<Long, Bitmap>(4, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Bitmap> eldest) {
            return size() > MAX;
        }
    };

    public PageCache() {
        // Registered from the constructor, so no cache escapes PageCacheManager.clear.
        PageCacheManager.register(this);
    }

    /**
     * Synchronized even for reads, because a get in access order reorders the map.
     */
    public synchronized Bitmap get(long start) {
        return pages.get(start);
    }

    public synchronized void put(long start, Bitmap page) {
        pages.put(start, page);
    }

    public synchronized void clear() {
        pages.clear();
    }

    public synchronized int size() {
        return pages.size();
    }

    /**
     * Drops the picture of a page slot (before, shown, after; left or right half) so it is drawn
     * again. Pictures are kept by page start, not by slot, so all of them go.
     */
    public synchronized void invalidate(PageIndex slot) {
        pages.clear();
    }
}
