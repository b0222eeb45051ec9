/*
 * Holds an EPUB book's ordered chapter file names and base path for the paginator, and finds
 * neighbouring chapters whose files exist. create looks up the format handler for the book file
 * and asks it to read into a new instance, returning null if no handler exists or reading fails.
 */
package format.epub.common.pagination;

import com.qq.reader.common.config.AppConstants;

import format.epub.common.book.BookEPub;
import format.epub.common.filesystem.FileRef;
import format.epub.common.formats.FormatHandler;
import format.epub.common.formats.FormatRegistry;
import format.epub.common.text.model.LanguageTextModel;

import java.util.ArrayList;

public final class EpubPagination extends BasePagination {

    private ArrayList<String> chapterNames = new ArrayList<>();
    private String basePath;

    private EpubPagination(BookEPub book) {
        super(book);
        // The text model uses the book's language and the inherited model data.
        textModel = new LanguageTextModel(null, book.getLanguage(), modelData);
    }

    public static EpubPagination create(BookEPub book) {
        FormatHandler handler = FormatRegistry.getInstance().getHandler(book.File);
        if (handler == null) {
            return null;
        }

        EpubPagination pagination = new EpubPagination(book);
        boolean r = handler.readModel(pagination);
        if (!r) {
            return null;
        }

        return pagination;
    }

    public String getChapterName(int index) {
        // Negative indexes yield null; an index past the end throws from ArrayList.get.
        if (index < 0) {
            return null;
        }

        return chapterNames.get(index);
    }

    public String getCacheDir() {
        // Keyed by the inherited cacheKey; BookPaginator stores page_count here and
        // PaginatorRegistry uses the path as its key.
        return AppConstants.ROOT_PATH + "epub/" + cacheKey;
    }

    /**
     * Skips entries whose file is absent under basePath; null if the current name is unknown,
     * last, or followed only by absent files.
     */
    public String nextChapter(String currentChapter) {
        int index = indexOf(currentChapter);
        if (index < 0 || index + 1 >= chapterNames.size()) {
            return null;
        }

        for (int i = index + 1; i < chapterNames.size(); i++) {
            String p = chapterNames.get(i);
            if (FileRef.fromPath(basePath + p).exists()) {
                return p;
            }
        }

        return null;
    }

    /**
     * Mirror of nextChapter, searching backward from the entry before the current one.
     */
    public String previousChapter(String currentChapter) {
        int index = indexOf(currentChapter);
        if (index < 0 || index - 1 < 0) {
            return null;
        }

        for (int i = index - 1; i >= 0; i--) {
            String p = chapterNames.get(i);
            if (FileRef.fromPath(basePath + p).exists()) {
                return p;
            }
        }

        return null;
    }

    /**
     * Exact match only, first occurrence wins; a null argument throws.
     */
    public int indexOf(String chapter) {
        for (int i = 0; i < chapterNames.size(); i++) {
            if (chapter.equals(chapterNames.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first listed name that ends the given path, so "OEBPS/Text/c2.xhtml" matches
     * "Text/c2.xhtml"; list order decides which of several matches wins.
     */
    public String findChapterBySuffix(String chapter) {
        for (int i = 0; i < chapterNames.size(); i++) {
            if (chapter.endsWith(chapterNames.get(i))) {
                return chapterNames.get(i);
            }
        }

        return null;
    }

    /**
     * Stores the given list itself; later changes to it are seen here.
     */
    public void setChapterNames(ArrayList<String> chapterNames) {
        this.chapterNames = chapterNames;
    }

    public ArrayList<String> getChapterNames() {
        return chapterNames;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getBasePath() {
        return basePath;
    }

    public int getChapterCount() {
        return chapterNames.size();
    }
}
