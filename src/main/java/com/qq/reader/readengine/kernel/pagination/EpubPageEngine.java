/*
 * Opens an EPUB book and serves its text chapter by chapter. openBook reads metadata when the book
 * name is empty, prepares pagination and builds the chapter model. It then takes a paginator from
 * the registry and opens a starting chapter. The engine keeps a three-slot window of loaded
 * chapters (previous, current, next): openChapter fills it, and turnNextPage/turnPrevPage slide it
 * one step, skipping chapters the paginator cannot load. Queries that check for the paginator
 * return zero, null or -1 before openBook has run, while anchor lookups need openBook first.
 * releaseResources clears the shared engine, view, style and paginator caches.
 */
package com.qq.reader.readengine.kernel.pagination;

import android.text.TextUtils;
import android.util.Pair;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.readengine.fileparse.BookParser;

import format.epub.common.book.BookEPub;
import format.epub.common.cache.BookCache;
import format.epub.common.cache.ResourceCache;
import format.epub.common.pagination.BasePagination;
import format.epub.common.pagination.BookPaginator;
import format.epub.common.pagination.ChapterPage;
import format.epub.common.pagination.EpubPagination;
import format.epub.common.pagination.PaginatorRegistry;
import format.epub.common.text.model.TextModel;
import format.epub.core.EngineCache;
import format.epub.core.EpubEngine;
import format.epub.view.LineLocator;
import format.epub.view.ViewCache;
import format.epub.view.ViewResources;
import format.epub.view.style.StyleCache;

public class EpubPageEngine extends BookParser {
    /**
     * Set only by openBook from openChapter's result; later calls to openChapter do not update it.
     */
    private boolean opened;
    private BookPaginator layout;
    private EpubPagination chapterModel;
    private ChapterPage currentPage;
    private ChapterPage prevPage;
    private ChapterPage nextPage;
    /**
     * Index of the chapter held in currentPage; openChapter and the page turns keep it in step.
     */
    private int chapterIndex;

    public EpubPageEngine(String path, long length) {
        this.opened = false;
        // book is the BookParser field that getFileLength reads.
        book = BookEPub.createBookForFile(path, length);
    }

    public Pair<Integer, Integer> getCurrentPageRange() {
        if (layout == null) {
            return new Pair<>(0, 0);
        }
        return layout.getPageRange(chapterIndex);
    }

    public Pair<Integer, Integer> getPageRange(int chapterIndex) {
        // Indexes at or past the chapter count give (0, 0); negative indexes go straight to the
        // paginator.
        if (layout == null || chapterIndex >= chapterModel.getChapterCount()) {
            return new Pair<>(0, 0);
        }
        return layout.getPageRange(chapterIndex);
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public boolean openChapterByAnchor(String anchorId) {
        // The anchor is matched against the ends of chapter names; no match returns false and
        // leaves the window unchanged.
        String chapter = chapterModel.findChapterBySuffix(anchorId);
        if (chapter == null) return false;
        int index = chapterModel.indexOf(chapter);
        return openChapter(index);
    }

    public boolean openChapter(int chapter) {
        // This local shadows the field, so opening a chapter here never changes isOpened.
        boolean opened = false;
        try {
            BookEPub book = (BookEPub) getBook();
            // A negative chapter means resume from the first saved mark: the cached marks are
            // tried, then the stored ones, and the chapter index is decoded from the mark's start
            // point; an empty list throws and ends up as a false return.
            if (chapter < 0) {
                Mark[] marks = MarkDao.getInstance().getMarks(book.getBookPath());
                if (marks == null) {
                    marks = MarkDao.getInstance().loadMarks(book.getBookPath(), false);
                }
                if (marks.length == 0) {
                    throw new IllegalStateException("Where is the Content?");
                } else {
                    chapter = DensityUtil.getChapterIndex(marks[0].getStartPoint());
                }
            }

            // A chapter that fails to load leaves the current, next and previous pages untouched.
            ChapterPage page = layout.loadChapter(chapter);
            if (page != null) {
                currentPage = page;
                chapterIndex = chapter;

                // The neighbours are looked up only after currentPage is set, because
                // hasNextChapter and hasPrevChapter read its chapter id.
                if (hasNextChapter()) {
                    nextPage = findNextPage(chapter);
                } else {
                    nextPage = null;
                }

                if (hasPrevChapter()) {
                    prevPage = findPreviousPage(chapter);
                } else {
                    prevPage = null;
                }
                opened = true;
            } else {
                opened = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            opened = false;
        }
        return opened;
    }

    /**
     * Walks back from the chapter before chapterIndex and returns the first one that loads, so
     * unloadable chapters are skipped; for example, from 5 with chapter 4 failing and 3 loading,
     * it returns chapter 3; it returns null if none loads.
     */
    private ChapterPage findPreviousPage(int chapterIndex) {
        ChapterPage prevPage = null;
        for (int i = chapterIndex - 1; i >= 0; i--) {
            prevPage = layout.loadChapter(i);
            if (prevPage != null) {
                break;
            }
        }
        return prevPage;
    }

    /**
     * Forward mirror of findPreviousPage, bounded by the chapter count.
     */
    private ChapterPage findNextPage(int chapterIndex) {
        ChapterPage nextPage = null;
        for (int i = chapterIndex + 1; i < chapterModel.getChapterCount(); i++) {
            nextPage = layout.loadChapter(i);
            if (nextPage != null) {
                break;
            }
        }
        return nextPage;
    }

    public boolean openBook(int position, BookPaginator.CountListener listener) {
        ReaderApplication.timeLog.addSplit("parse content start");

        try {
            BookEPub book = (BookEPub) getBook();
            // Metadata is read only when the name is still empty.
            if (book != null && TextUtils.isEmpty(book.getBookName())) {
                book.readMetaInfo();
            }
            BasePagination.prepare(book);
            chapterModel = EpubPagination.create(book);
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            ReaderApplication.timeLog.addSplit("parse content end");
        }

        layout = PaginatorRegistry.getInstance().obtain(chapterModel, listener);
        ReaderApplication.timeLog.addSplit("openChapter start");
        // A position at or past the chapter count falls back to chapter 0; a negative position
        // reaches openChapter and resumes from the saved marks.
        if (position >= chapterModel.getChapterCount()) {
            opened = openChapter(0);
        } else {
            opened = openChapter(position);
        }
        ReaderApplication.timeLog.addSplit("openChapter end");
        return opened;
    }


    public Pair<Integer, Double> getPositionByProgress(double progress) {
        if (layout == null) {
            return new Pair<>(0, 0d);
        }
        return layout.getPositionAt(progress);
    }

    public Double getProgress(double offset) {
        if (layout == null) {
            return 0d;
        } else {
            // The offset is taken within the current chapter.
            return layout.getPageProgress(getChapterIndex(), offset);
        }
    }

    @Override
    public BookParser asFileParser() {
        return this;
    }

    /**
     * If nextPage was null, currentPage becomes null, chapterIndex keeps its old value, and
     * hasNextChapter is then false, so nextPage stays null.
     */
    public void turnNextPage() {
        prevPage = currentPage;
        currentPage = nextPage;
        if (currentPage != null) {
            chapterIndex = currentPage.getChapterIndex();
        }
        if (hasNextChapter()) {
            nextPage = findNextPage(chapterIndex);
        } else {
            nextPage = null;
        }
    }

    /**
     * Mirror of turnNextPage: moves the window backward and looks up a new previous page.
     */
    public void turnPrevPage() {
        nextPage = currentPage;
        currentPage = prevPage;
        if (currentPage != null) {
            chapterIndex = currentPage.getChapterIndex();
        }
        // As in turnNextPage, a null previous page empties the current slot and stops further
        // lookups.
        if (hasPrevChapter()) {
            prevPage = findPreviousPage(chapterIndex);
        } else {
            prevPage = null;
        }
    }

    public TextModel getCurrentText() {
        return currentPage == null ? null : currentPage.textModel;
    }

    public TextModel getTextAt(int chapter) {
        // Returns null when there is no paginator or the chapter fails to load.
        return layout == null || layout.loadChapter(chapter) == null ? null : layout.loadChapter(chapter).textModel;
    }

    public int getChapterCount() {
        return chapterModel == null ? 0 : chapterModel.getChapterCount();
    }

    public int getPageCount(int chapter) {
        return layout == null ? 0 : layout.getPageCount(chapter);
    }

    public boolean hasNextChapter() {
        // Checks only that a following chapter id exists, not that it loads; findNextPage handles
        // chapters that fail.
        return chapterModel != null
                && currentPage != null
                && chapterModel.nextChapter(currentPage.getChapterId()) != null;
    }

    public ChapterPage getNextPage() {
        return nextPage;
    }

    public boolean hasPrevChapter() {
        return chapterModel != null
                && currentPage != null
                && chapterModel.previousChapter(currentPage.getChapterId()) != null;
    }

    public ChapterPage getCurrentPage() {
        return currentPage;
    }

    public long getCharOffset() {
        // getTextLength is a running total (getPosition subtracts it to get a paragraph-relative
        // offset), so at the last paragraph it gives the chapter's full character count.
        return currentPage == null ? 0 : currentPage.textModel.getTextLength(currentPage.textModel.getParagraphCount() - 1);
    }

    public int getCurrentTextLength() {
        // Counts paragraphs, not characters.
        return currentPage == null || currentPage.textModel == null ? 0 : currentPage.textModel.getParagraphCount();
    }

    @Override
    public boolean isLocalCacheOnly() {
        return false;
    }

    @Override
    public void releaseResources() {
        // These caches are shared process-wide, and the registry clear drops every paginator; this
        // engine's own fields are not reset.
        ResourceCache.clearAll();
        BookCache.clearAll();
        EpubEngine.getInstance().release();
        ViewCache.clear();
        StyleCache.clear();
        EngineCache.clear();
        ViewResources.clear();
        PaginatorRegistry.getInstance().clearAll();
    }

    @Override
    public boolean isPaged() {
        return true;
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public long getFileLength() {
        return book.getLength();
    }

    public void setLayoutListener(BookPaginator.CountListener listener) {
        // Without a paginator the listener is dropped.
        if (layout != null) {
            layout.startCounting(listener);
        }
    }


    /**
     * Turns a chapter and a chapter-wide character offset into a packed point. The offset first
     * selects a paragraph and is made relative to it by subtracting the running length of the
     * paragraphs before it. For example, with running lengths 10 and 25, offset 12 in paragraph 1
     * becomes 2. LineLocator then maps that to an element index. The method returns -1 without a
     * paginator or a loadable chapter.
     */
    public long getPosition(int chapter, int charOffset) {
        if (layout == null) {
            return -1;
        }
        ChapterPage page = layout.loadChapter(chapter);
        if (page == null) {
            return -1;
        }
        TextModel textModel = page.textModel;
        int lineNo = textModel.findParagraphByTextLength(charOffset);
        int wordOffset;
        if (lineNo - 1 >= 0) {
            wordOffset = textModel.getTextLength(lineNo - 1);
            wordOffset = charOffset - wordOffset;
        } else {
            wordOffset = charOffset;
        }
        LineLocator finder = LineLocator.create(textModel, lineNo);

        charOffset = finder.findElementIndex(wordOffset);
        // No element at that offset means it lies past the paragraph's end, so the point moves to
        // the start of the next paragraph.
        if (charOffset == -1) {
            lineNo++;
            charOffset = 0;
        }
        return DensityUtil.buildPoint(chapter, lineNo, charOffset, 0);
    }
}
