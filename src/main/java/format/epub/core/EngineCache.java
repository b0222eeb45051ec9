/*
 * A static map from chapter path to its parsed paragraphs, shared by every reader and guarded by
 * the class lock. It holds at most MAX chapters.
 */
package format.epub.core;

import format.epub.common.text.model.TextParagraph;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Chapters already read, by their path, so turning back and forth reads each file once. */
public final class EngineCache {
    private static final int MAX = 8;
    private static final Map<String, List<TextParagraph>> chapters = new HashMap<>();

    private EngineCache() {
    }

    public static synchronized List<TextParagraph> get(String path) {
        return chapters.get(path);
    }

    public static synchronized void put(String path, List<TextParagraph> paragraphs) {
        // No entry is chosen for eviction: once 8 paths are held, the whole map is emptied, so the
        // ninth chapter starts a cache of one.
        if (chapters.size() >= MAX) {
            chapters.clear();
        }
        // The list is stored as given and handed out as the same object by get.
        chapters.put(path, paragraphs);
    }

    public static synchronized void clear() {
        chapters.clear();
    }
}
