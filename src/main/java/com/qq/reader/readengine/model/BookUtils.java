/*
 * Classifies book files by lowercase extension and, for text files, by sniffing the first 4 KB
 * through CharsetUtil. The type markers 100 and 101 come back in place of a charset code, so
 * callers such as IBook.getBookType compare getEncoding's result against them. The path helpers
 * place a book relative to the app's folders: files/books for store downloads, the cache folder
 * for books opened for one reading, and files/import for imported copies.
 */
package com.qq.reader.readengine.model;

import com.qq.reader.common.utils.charset.CharsetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Book type and encoding of a file, told from its name and first bytes. */
public class BookUtils {
    /**
     * These markers come back from getEncoding in place of a charset code, so they share its int
     * range.
     */
    public static final int TYPE_UMD = 100;
    public static final int TYPE_EPUB = 101;

    /**
     * 100 for .umd, 101 for .epub, .trial, .teb and .qteb; for text files the encoding code (CharsetUtil)
     * told from the file's first 4 KB.
     */
    public static int getEncoding(String path) {
        // Locale.ROOT makes the lowercasing the same on every device locale; under a Turkish
        // locale, for example, "I" would become a dotless i. A null path matches no extension.
        String lower = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".umd")) {
            return TYPE_UMD;
        }
        if (lower.endsWith(".epub") || lower.endsWith(".trial") || lower.endsWith(".teb") || lower.endsWith(".qteb")) {
            return TYPE_EPUB;
        }
        return detectCharset(path);
    }

    /**
     * Fills head with up to 4096 bytes and hands CharsetUtil only the len bytes really read, so a
     * 100-byte file is detected from head[0..100). A missing or unreadable file answers GBK
     * without any detection.
     */
    public static int detectCharset(String path) {
        byte[] head = new byte[4096];
        int len = 0;
        try (InputStream in = new FileInputStream(path)) {
            int r;
            // Loops because one read may return fewer bytes than asked. It stops at a full buffer
            // or at end of stream, where read returns -1.
            while (len < head.length && (r = in.read(head, len, head.length - len)) > 0) {
                len += r;
            }
        } catch (IOException e) {
            return CharsetUtil.GBK;
        }
        return CharsetUtil.detect(head, len);
    }

    /** Only epub books have a trial edition. */
    public static boolean supportsTrial(String path) {
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".epub");
    }

    /**
     * Trial editions are told by the .trial extension alone.
     */
    public static boolean isTrialBook(String path) {
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".trial");
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    private static String lower(String path) {
        return path == null ? "" : path.toLowerCase(Locale.ROOT);
    }

    /** The typeset editions (teb, and the hard-cover qteb) keep their own page layout. */
    public static boolean isLayoutFormat(String name) {
        String l = lower(name);
        return l.endsWith(".teb") || l.endsWith(".qteb");
    }

    /** Typeset editions are laid out for one orientation. */
    public static boolean needsFixedOrientation(String name) {
        return isLayoutFormat(name);
    }

    /** The hard-cover edition of a store book (a .qteb file). */
    public static boolean isHardCoverBook(String path) {
        return lower(path).endsWith(".qteb");
    }

    private static File storeDir() {
        // This is files/books in the app's internal storage; isUnder compares against its getPath
        // string.
        return new File(com.qq.reader.ReaderApplication.getApplicationImp().getFilesDir(), "books");
    }

    private static boolean isUnder(String path, File dir) {
        // The separator is appended so that a sibling folder sharing the prefix, such as books2,
        // does not count as inside books. The test is on the raw string, so a relative or
        // differently written path to the same file does not match.
        return path != null && path.startsWith(dir.getPath() + File.separator);
    }

    /** A book file the store downloaded (kept in the app's books folder). */
    public static boolean isBookSquare(String path) {
        return isUnder(path, storeDir());
    }

    /** A store book whose file has come down to the device. */
    public static boolean isDownloaded(String path) {
        // Both conditions must hold: the path is under the store folder and the file is present on
        // disk.
        return isBookSquare(path) && isFileExists(path);
    }

    /** A book opened from another app's file, kept in the cache for this reading only. */
    public static boolean isTempBook(String path) {
        // The whole cache folder counts, so a book in any of its subfolders is temporary.
        return isUnder(path, com.qq.reader.ReaderApplication.getApplicationImp().getCacheDir());
    }

    /** Where the copy of a book imported into the app's own folder lies. */
    public static String getImportedPath(String path) {
        File dir = new File(com.qq.reader.ReaderApplication.getApplicationImp().getFilesDir(), "import");
        // Only the file name is kept, so two books of the same name from different folders map to
        // one imported path.
        return new File(dir, new File(path).getName()).getPath();
    }

    /** A book of the device of which a copy was imported into the app's own folder. */
    public static boolean isImportedBook(String path) {
        // A path that already is the imported copy is not counted. Any other path counts when a
        // file of the same name lies in files/import.
        return path != null && !path.equals(getImportedPath(path)) && isFileExists(getImportedPath(path));
    }
}
