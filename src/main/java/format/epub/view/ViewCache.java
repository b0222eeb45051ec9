/*
 * Keeps split paragraph elements in a two-level map, first by model and then by paragraph index,
 * guarded by the class lock so threads can share it. Entries hold their models strongly and stay
 * until clear is called.
 */
package format.epub.view;

import format.epub.common.text.model.TextModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The elements of paragraphs already split, per text model and paragraph. */
public final class ViewCache {
    private static final Map<TextModel, Map<Integer, List<TextElement>>> cache = new HashMap<>();

    private ViewCache() {
    }

    /**
     * Returns null both for an unknown model and for a paragraph that is not cached.
     */
    static synchronized List<TextElement> get(TextModel model, int paragraph) {
        Map<Integer, List<TextElement>> m = cache.get(model);
        return m == null ? null : m.get(paragraph);
    }

    /**
     * Creates the model's inner map on first use; a second put for the same paragraph replaces the
     * earlier list.
     */
    static synchronized void put(TextModel model, int paragraph, List<TextElement> elements) {
        Map<Integer, List<TextElement>> m = cache.get(model);
        if (m == null) {
            m = new HashMap<>();
            cache.put(model, m);
        }
        m.put(paragraph, elements);
    }

    public static synchronized void clear() {
        cache.clear();
    }
}
