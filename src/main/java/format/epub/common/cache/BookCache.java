/*
 * Keeps one open ZipFile per path string in a static map. Each archive is opened on first request
 * and shared by all callers until clearAll closes them all; every access is synchronized.
 */
package format.epub.common.cache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

/** The archives of open books, kept open while their chapters are read. */
public final class BookCache {
    private static final Map<String, ZipFile> archives = new HashMap<>();

    private BookCache() {
    }

    public static synchronized ZipFile getArchive(String path) throws IOException {
        ZipFile z = archives.get(path);
        if (z == null) {
            z = new ZipFile(path);
            archives.put(path, z);
        }
        return z;
    }

    public static synchronized void clearAll() {
        for (ZipFile z : archives.values()) {
            try {
                // Close failures are ignored, so every archive is still tried and the map is
                // always cleared.
                z.close();
            } catch (IOException ignored) {
            }
        }
        archives.clear();
    }
}
