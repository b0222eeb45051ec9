/*
 * Get-or-create registry: get never returns null, and one name always yields the same mutable
 * TextStyle, so bounds gathered through it build up until clear is called.
 */
package format.epub.view.style;

import java.util.HashMap;
import java.util.Map;

/** Text styles by name, shared by the pages of the open book. */
public final class StyleCache {
    private static final Map<String, TextStyle> styles = new HashMap<>();

    private StyleCache() {
    }

    public static synchronized TextStyle get(String name) {
        TextStyle s = styles.get(name);
        if (s == null) {
            s = new TextStyle();
            styles.put(name, s);
        }
        return s;
    }

    public static synchronized void clear() {
        styles.clear();
    }
}
