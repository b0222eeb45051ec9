/*
 * Base for paging a BookEPub. It holds the book and a cache key derived from the book's path.
 * Static helpers create and delete the per-book cache folder, which lives under
 * AppConstants.ROOT_PATH plus "epub/" and is named by that same key.
 */
package format.epub.common.pagination;

import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.utils.FileUtils;

import format.epub.common.book.BookEPub;
import format.epub.common.text.model.TextModel;
import format.epub.common.text.model.TextParagraph;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A book split into chapters for paging, with its cache folder (page counts) keyed by the book's
 * path.
 */
public abstract class BasePagination {
    protected final BookEPub book;
    protected final List<TextParagraph> modelData = new ArrayList<>();
    protected TextModel textModel;
    protected final String cacheKey;

    protected BasePagination(BookEPub book) {
        this.book = book;
        this.cacheKey = keyOf(book.getBookPath());
    }

    public BookEPub getBook() {
        return book;
    }

    static String keyOf(String path) {
        // Characters other than letters, digits, dot, underscore and hyphen become "_", and the
        // path's hash is appended so that books with the same name in different folders get
        // different keys: "/sdcard/My Book.epub" gives "My_Book.epub_" plus the hash in hex.
        String name = new File(path).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        return name + "_" + Integer.toHexString(path.hashCode());
    }

    private static File cacheDirOf(String path) {
        return new File(AppConstants.ROOT_PATH + "epub/" + keyOf(path));
    }

    /** Makes the book's cache folder before it is paged. */
    public static void prepare(BookEPub book) {
        if (book != null) {
            cacheDirOf(book.getBookPath()).mkdirs();
        }
    }

    /** Forgets the page counts of the book at path (they are counted again on open). */
    public static void clearCache(String path) {
        if (path != null) {
            FileUtils.deleteFile(cacheDirOf(path));
        }
    }

    /** Removes the book's cache folder, when the book leaves the shelf. */
    public static void deleteCache(String path) {
        // Does exactly what clearCache does.
        clearCache(path);
    }
}
