/*
 * Holds a local epub book's archive reference and metadata. createBookForFile builds it only for
 * an existing file. readMetaInfo then asks the handler chosen by the file's extension to fill in
 * the title, author and language through the setters, and falls back to the file name when no
 * title was set.
 */
package format.epub.common.book;

import com.qq.reader.readengine.model.BookUtils;
import com.qq.reader.readengine.model.IBook;

import format.epub.common.filesystem.FileRef;
import format.epub.common.formats.FormatHandler;
import format.epub.common.formats.FormatRegistry;

import java.io.File;

/** A local epub book: its archive and the metadata read from its package document. */
public class BookEPub extends IBook {
    public final FileRef File;
    private String language;

    private BookEPub(String path, long length) {
        this.File = FileRef.fromPath(path);
        this.bookPath = path;
        // A length of zero or less means unknown, so the file's size on disk is used.
        this.length = length > 0 ? length : new File(path).length();
        this.encoding = BookUtils.TYPE_EPUB;
    }

    /** The book of the epub file at path; null when there is no such file. */
    public static BookEPub createBookForFile(String path, long length) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new BookEPub(path, length);
    }

    /** Reads title, author and language from the package document (the file name if it has no title). */
    public void readMetaInfo() {
        // With no handler for the extension, the metadata is left untouched.
        FormatHandler handler = FormatRegistry.getInstance().getHandler(File);
        if (handler != null) {
            handler.readMetaInfo(this);
        }
        if (bookName == null || bookName.isEmpty()) {
            bookName = new File(bookPath).getName();
        }
    }

    public void setTitle(String title) {
        this.bookName = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
