/*
 * A static, synchronized string map of values read once per book, such as the package document's
 * path stored under "opf:" plus the archive path; entries live until clearAll.
 */
package format.epub.common.cache;

import java.util.HashMap;
import java.util.Map;

/** Small resources of open books read once (the package document's path per book). */
public final class ResourceCache {
    private static final Map<String, String> values = new HashMap<>();

    private ResourceCache() {
    }

    public static synchronized String get(String key) {
        return values.get(key);
    }

    public static synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public static synchronized void clearAll() {
        values.clear();
    }
}
