/*
 * A lazily created, synchronized singleton that maps lower-case file extensions to handlers; one
 * OEBFormatHandler instance serves all four epub-like extensions.
 */
package format.epub.common.formats;

import format.epub.common.filesystem.FileRef;

import java.util.HashMap;
import java.util.Map;

/** The format handlers by file extension. */
public final class FormatRegistry {
    private static FormatRegistry instance;
    private final Map<String, FormatHandler> handlers = new HashMap<>();

    private FormatRegistry() {
        OEBFormatHandler oeb = new OEBFormatHandler();
        handlers.put("epub", oeb);
        handlers.put("trial", oeb);
        handlers.put("teb", oeb);
        handlers.put("qteb", oeb);
    }

    public static synchronized FormatRegistry getInstance() {
        if (instance == null) {
            instance = new FormatRegistry();
        }
        return instance;
    }

    /** The handler of the file's format; null when none reads it. */
    public FormatHandler getHandler(FileRef file) {
        // FileRef lower-cases extensions, so "Book.EPUB" finds the epub handler; an unregistered
        // extension or a null file gives null.
        return file == null ? null : handlers.get(file.getExtension());
    }
}
