/*
 * Names either a plain disk file or an entry inside a zip archive on disk, and reads both the same
 * way. Entry lookups go through BookCache, so the archive stays open across calls. Entry names are
 * normalized when a reference is made, so relative segments are resolved before the zip lookup.
 */
package format.epub.common.filesystem;

import format.epub.common.cache.BookCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A file on disk, or an entry of an archive on disk written "archivePath:entryName"
 * (e.g. "/sdcard/book.epub:OEBPS/ch1.xhtml").
 */
public final class FileRef {
    private final String archivePath;
    private final String entryName;
    private boolean cached;

    private FileRef(String archivePath, String entryName) {
        this.archivePath = archivePath;
        this.entryName = entryName;
    }

    public static FileRef fromPath(String path) {
        // A path that is itself a file is a plain file reference, even if it contains a colon.
        if (new File(path).isFile()) {
            return new FileRef(path, null);
        }
        // Otherwise colons are tried from the right, and the first prefix that is an existing file
        // becomes the archive: "a.epub:x:y" tries "a.epub:x" first and then settles on "a.epub"
        // with entry "x:y".
        int i = path.lastIndexOf(':');
        while (i > 0) {
            String head = path.substring(0, i);
            if (new File(head).isFile()) {
                return new FileRef(head, normalize(path.substring(i + 1)));
            }
            i = path.lastIndexOf(':', i - 1);
        }
        // When no prefix is a file, the whole path is kept as a plain reference.
        return new FileRef(path, null);
    }

    /** Resolves "." and ".." in an entry name. */
    private static String normalize(String name) {
        // Empty and "." segments are dropped, and ".." removes the previous segment, so
        // "OEBPS/../images/./a.png" becomes "images/a.png"; a ".." with nothing before it is
        // dropped.
        String[] parts = name.split("/");
        java.util.LinkedList<String> out = new java.util.LinkedList<>();
        for (String p : parts) {
            if (p.isEmpty() || p.equals(".")) {
                continue;
            }
            if (p.equals("..")) {
                if (!out.isEmpty()) {
                    out.removeLast();
                }
            } else {
                out.add(p);
            }
        }
        return String.join("/", out);
    }

    public String getPath() {
        return entryName == null ? archivePath : archivePath + ":" + entryName;
    }

    /** The disk file this reference lives in (the archive for an entry). */
    public String getPhysicalPath() {
        return archivePath;
    }

    /** An entry of this archive. */
    public FileRef child(String name) {
        return new FileRef(archivePath, normalize(name));
    }

    public boolean exists() {
        if (entryName == null) {
            return new File(archivePath).exists();
        }
        try {
            return BookCache.getArchive(archivePath).getEntry(entryName) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public long length() {
        if (entryName == null) {
            return new File(archivePath).length();
        }
        try {
            ZipEntry e = BookCache.getArchive(archivePath).getEntry(entryName);
            // A missing entry and an unreadable archive both give 0.
            return e == null ? 0 : e.getSize();
        } catch (IOException e) {
            return 0;
        }
    }

    public InputStream getInputStream() throws IOException {
        if (entryName == null) {
            return new FileInputStream(archivePath);
        }
        ZipFile z = BookCache.getArchive(archivePath);
        ZipEntry e = z.getEntry(entryName);
        if (e == null) {
            throw new IOException("no entry " + entryName + " in " + archivePath);
        }
        // The stream comes from the cached ZipFile, which stays open after this stream is closed.
        return z.getInputStream(e);
    }

    public String getExtension() {
        String n = entryName == null ? archivePath : entryName;
        int dot = n.lastIndexOf('.');
        // For an entry the extension comes from the entry name and is lower-cased, so "CH1.XHTML"
        // gives "xhtml"; a name with no dot gives an empty string.
        return dot < 0 ? "" : n.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
