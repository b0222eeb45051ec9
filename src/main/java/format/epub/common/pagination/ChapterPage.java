/*
 * Ties one spine chapter to its book and the archive base path. read loads the chapter's
 * paragraphs through EpubEngine into a LanguageTextModel that carries the book's language. The
 * model stays null until read returns true, and prepare does nothing until then.
 */
package format.epub.common.pagination;

import format.epub.common.book.BookEPub;
import format.epub.common.filesystem.FileRef;
import format.epub.common.text.model.LanguageTextModel;
import format.epub.common.text.model.TextModel;
import format.epub.common.text.model.TextParagraph;
import format.epub.core.EpubEngine;
import format.epub.view.LineLocator;

import java.util.ArrayList;
import java.util.List;

/** One chapter file of an epub book and its text model once read. */
public class ChapterPage {
    private final BookEPub book;
    private final String basePath;
    private final String chapter;
    private final int chapterIndex;
    public TextModel textModel;

    public ChapterPage(BookEPub book, String basePath, String chapter, int chapterIndex) {
        this.book = book;
        this.basePath = basePath;
        this.chapter = chapter;
        this.chapterIndex = chapterIndex;
    }

    /** Reads the chapter's text; false when its file is missing or unreadable. */
    public boolean read() {
        // basePath ends with the package folder, such as "book.epub:OEBPS/", so adding the chapter
        // href gives the entry path that FileRef.fromPath splits.
        List<TextParagraph> paragraphs = EpubEngine.getInstance().readChapter(FileRef.fromPath(basePath + chapter));
        if (paragraphs == null) {
            return false;
        }
        // The language is whatever readMetaInfo set on the book, or null if it was never read or
        // the book names none.
        textModel = new LanguageTextModel(chapter, book.getLanguage(), new ArrayList<>(paragraphs));
        return true;
    }

    /** Splits the first paragraph, so the first page lays out without waiting. */
    public void prepare() {
        if (textModel != null && textModel.getParagraphCount() > 0) {
            LineLocator.create(textModel, 0);
        }
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    /** The chapter's file name, as the chapter list names it. */
    public String getChapterId() {
        return chapter;
    }
}
