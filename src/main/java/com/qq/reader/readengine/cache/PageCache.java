package com.qq.reader.readengine.cache;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/** Pictures of the pages drawn last, by their start in the book (the neighbours for a turn). */
public class PageCache {
    private static final int MAX = 3;
    private final LinkedHashMap<Long, Bitmap> pages = new LinkedHashMap<Long, Bitmap>(4, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Bitmap> eldest) {
            return size() > MAX;
        }
    };

    public PageCache() {
        PageCacheManager.register(this);
    }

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
}
