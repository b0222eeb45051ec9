/*
 * Adapts an epub page engine to BookCore. jumpTo opens the wanted chapter in EpubPageEngine, hands
 * it to PageNavigator, seeks to the place and converts the navigator's current PageBuffer into a
 * PageList for setCurrentPage. Turning, progress and locations all read the navigator's current
 * page, so until a jump succeeds they return defaults. Places travel as longs packed by
 * DensityUtil.encodePosition from chapter, paragraph, element and char indexes.
 */
package com.qq.reader.readengine.kernel.pagination;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.kernel.PageContext;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.kernel.page.PageList;

import format.epub.common.text.model.TextModel;
import format.epub.paint.ZLPaintContext;
import format.epub.view.PageCursor;
import format.epub.view.PageElement;
import format.epub.view.TextElementArea;
import format.epub.view.TextPosition;
import format.epub.view.ViewResources;

/**
 * The book core of an epub book: EpubPageEngine keeps the chapters, PageNavigator pages the
 * current one; places are packed chapter/paragraph/element positions.
 */
public class PagedBookCore extends BookCore {
    /**
     * Null whenever the input is not an EpubPageEngine; openMark and jumpTo then return false.
     */
    private EpubPageEngine engine;
    private PageNavigator navigator;

    public PagedBookCore(ReaderSettings settings) {
        super(settings);
    }

    @Override
    public void setInput(BookParser input) {
        super.setInput(input);
        engine = input instanceof EpubPageEngine ? (EpubPageEngine) input : null;
        // A new navigator for each input drops the previous book's page, so nothing is shown until
        // the next jump.
        navigator = new PageNavigator();
    }

    private void initPaint() {
        ViewResources.setTextPaint(settings.getTextPaint());
        int left = settings.getPaddingLeft();
        int top = settings.getPaddingTop();
        // The right and bottom margins are what is left after the padding and the text area: page
        // width 1080, text width 960 and left 60 give a right margin of 60.
        int right = settings.getPageWidth() - settings.getTextWidth() - left;
        int bottom = settings.getPageHeight() - settings.getTextHeight() - top;
        navigator.initPaint(new ZLPaintContext(settings.getPageWidth(), settings.getPageHeight(), left, right, top, bottom));
    }

    /** Opens the book at the mark's chapter and place; a chapter with no text is passed over. */
    @Override
    public boolean openMark(Mark mark) {
        if (engine == null) {
            return false;
        }
        Location l = new Location();
        l.setPosition(mark == null ? 0 : mark.getStartPoint());
        try {
            // The book is opened only once; later marks reuse the open book and only move within
            // it.
            if (!engine.isOpened() && !engine.openBook(l.getChapterIndex(), null)) {
                return false;
            }
            return jumpTo(l);
        } catch (RuntimeException e) {
            // a book whose package can't be read has no chapter model
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized boolean jumpTo(Location location) {
        if (engine == null || !engine.isOpened()) {
            return false;
        }
        int chapter = location.getChapterIndex();
        boolean samePlace = true;
        if (chapter != engine.getChapterIndex() || engine.getCurrentPage() == null) {
            // A chapter index past the last chapter falls back to chapter 0, and the place inside
            // the chapter is then dropped because samePlace turns false.
            if (!engine.openChapter(chapter < engine.getChapterCount() ? chapter : 0)) {
                return false;
            }
            samePlace = chapter == engine.getChapterIndex();
        }
        // Chapters with no text are skipped forward; once any is skipped, the page starts at the
        // new chapter's beginning instead of the requested place.
        while (engine.getCurrentTextLength() <= 0 && engine.hasNextChapter()) {
            engine.turnNextPage();
            samePlace = false;
        }
        // Every jump gives the navigator the source and a paint context built from the current
        // settings, so changed paddings or sizes apply on the next jump or relayout.
        navigator.setSource(engine);
        initPaint();
        TextPosition at = samePlace
                ? new TextPosition(location.getParagraphIndex(), location.getElementIndex(), location.getCharIndex())
                : new TextPosition(0, 0, 0);
        if (!navigator.seekTo(at)) {
            return false;
        }
        // Only a successful seek replaces the current page.
        setCurrentPage(toPageList());
        return true;
    }

    @Override
    public boolean gotoPreviousChapter() {
        return engine != null && engine.hasPrevChapter() && jumpToChapter(engine.getChapterIndex() - 1);
    }

    @Override
    public int getCoreType() {
        return 2;
    }

    /** The start of the chapter shown. */
    @Override
    protected Location getFirstPageLocation() {
        Location l = new Location();
        l.setPosition(DensityUtil.encodePosition(engine == null ? 0 : engine.getChapterIndex(), 0, 0, 0));
        return l;
    }

    /** Pages are laid out by the navigator as they are shown: reading aloud keeps to the shown page. */
    @Override
    protected PageList layoutPageAfter(PageList page) {
        return null;
    }

    private boolean jumpToChapter(int chapter) {
        Location l = new Location();
        l.setPosition(DensityUtil.encodePosition(chapter, 0, 0, 0));
        return jumpTo(l);
    }

    @Override
    public boolean hasNextPage() {
        PageBuffer cur = navigator == null ? null : navigator.getCurrentPage();
        // A next page exists while the current page is not the chapter's last or while another
        // chapter follows; hasPrevPage mirrors this at the chapter start.
        return cur != null && (!cur.isAtEnd() || engine.hasNextChapter());
    }

    @Override
    public boolean hasPrevPage() {
        PageBuffer cur = navigator == null ? null : navigator.getCurrentPage();
        return cur != null && (!cur.isAtStart() || engine.hasPrevChapter());
    }

    @Override
    public boolean nextPage() {
        // A result of 3 means there is nothing to move to; any other result counts as a move, and
        // the new page is published.
        if (navigator == null || navigator.getCurrentPage() == null || navigator.nextPage() == 3) {
            return false;
        }
        setCurrentPage(toPageList());
        return true;
    }

    @Override
    public boolean prevPage() {
        if (navigator == null || navigator.getCurrentPage() == null || navigator.prevPage() == 3) {
            return false;
        }
        setCurrentPage(toPageList());
        return true;
    }

    /**
     * Waits for a jump in progress on the IO thread: it may have read the page size before the
     * view's size came, and with no page yet this relayout would otherwise be skipped.
     */
    @Override
    public synchronized void relayout() {
        if (navigator != null && navigator.getCurrentPage() != null) {
            // Jumps back to the current page's start, so the page is laid out anew from the same
            // first char.
            jumpTo(getCurrentLocation());
        }
    }

    @Override
    public Location getCurrentLocation() {
        Location l = new Location();
        if (navigator != null && navigator.getCurrentPage() != null) {
            l.setPosition(navigator.getStartPoint().getPosition());
        }
        return l;
    }

    /** The start of the paragraph at the fraction of the book, by chapter page counts. */
    @Override
    public Location getLocationByPercent(double percent) {
        Location l = new Location();
        if (engine == null || engine.getChapterCount() == 0) {
            return l;
        }
        // The pair gives a chapter and a fraction within it, applied to the chapter's total text
        // length: 0.25 of 8000 looks up the paragraph holding text length 2000.
        android.util.Pair<Integer, Double> pos = engine.getPositionByProgress(percent);
        int chapter = pos.first;
        TextModel model = engine.getTextAt(chapter);
        int paragraph = 0;
        if (model != null && model.getParagraphCount() > 0) {
            int total = model.getTextLength(model.getParagraphCount() - 1);
            paragraph = model.findParagraphByTextLength((int) (total * pos.second));
        }
        l.setPosition(DensityUtil.encodePosition(chapter, paragraph, 0, 0));
        return l;
    }

    @Override
    public double getReadPercent() {
        if (engine == null || engine.getChapterCount() == 0 || navigator.getCurrentPage() == null) {
            return 0;
        }
        // Each chapter counts equally: chapter index 3 of 10, with the navigator reporting 0.5,
        // gives (3 + 0.5) / 10 = 0.35, and the cap keeps the result at most 1.
        return Math.min(1, (engine.getChapterIndex() + navigator.getReadPercent()) / engine.getChapterCount());
    }

    private long positionOf(PageCursor c) {
        // Always packs the engine's current chapter, so the result is right only for cursors in
        // the chapter being shown.
        return DensityUtil.encodePosition(engine.getChapterIndex(), c.getParagraphIndex(), c.getElementIndex(), c.getCharIndex());
    }

    private PageList toPageList() {
        PageBuffer buffer = navigator.getCurrentPage();
        PageList page = new PageList();
        if (buffer == null) {
            return page;
        }
        for (PageElement e : buffer.getPages()) {
            PageContext pc = new PageContext(e.getText());
            pc.setType(0);
            pc.setTop(e.getTop());
            pc.setHeight(e.getHeight());
            pc.setPositions(e.getPositions());
            pc.setStartPosition(positionOf(e.getStartCursor()));
            pc.setEndPosition(positionOf(e.getEndCursor()));
            PageItem item = new PageItem(pc);
            // One placeholder area per char keeps the area list the same length as the item's
            // text, as ReaderEngine does for its lines.
            for (int i = 0; i < e.getText().length(); i++) {
                item.getElementAreas().add(new TextElementArea(null));
            }
            page.addItem(item);
        }
        page.setStartPoint(positionOf(buffer.getStartCursor()));
        page.setEndPoint(positionOf(buffer.getEndCursor()));
        return page;
    }
}
