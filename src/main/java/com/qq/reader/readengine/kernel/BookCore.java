package com.qq.reader.readengine.kernel;

import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.StreamFileParser;
import com.qq.reader.readengine.kernel.page.PageList;
import com.qq.reader.readengine.layout.ReaderEngine;
import com.qq.reader.readengine.model.IBook;

import java.util.ArrayList;
import java.util.List;

/**
 * The book core behind the page switcher: holds the open book's parser, the page shown and moves
 * through the book. This one pages a stream book (txt) by byte offset; PagedBookCore pages epub.
 */
public class BookCore {
    protected final ReaderSettings settings;
    protected BookParser input;
    protected PageList currentPage;
    private final ReaderEngine engine;
    private final List<PageEvents.PageEventListener> listeners = new ArrayList<>();

    public BookCore(ReaderSettings settings) {
        this.settings = settings;
        this.engine = new ReaderEngine(settings);
    }

    public ReaderSettings getSettings() {
        return settings;
    }

    public void setInput(BookParser input) {
        this.input = input;
        this.currentPage = null;
    }

    public BookParser getInput() {
        return input;
    }

    public IBook getBook() {
        return input == null ? null : input.getBook();
    }

    public void addPageEventListener(PageEvents.PageEventListener l) {
        listeners.add(l);
    }

    protected void setCurrentPage(PageList page) {
        currentPage = page;
        if (page != null) {
            for (PageEvents.PageEventListener l : listeners) {
                l.onPageChanged(page);
            }
        }
    }

    public PageList getCurrentPage() {
        return currentPage;
    }

    public boolean isBookLoaded() {
        return currentPage != null;
    }

    private StreamFileParser stream() {
        return input instanceof StreamFileParser ? (StreamFileParser) input : null;
    }

    /** Opens the book at the mark's place (the start for a new mark). */
    public boolean openMark(Mark mark) {
        Location l = new Location();
        l.setPoint(mark == null ? 0 : mark.getStartPoint());
        return jumpTo(l);
    }

    public boolean jumpTo(Location location, boolean clearCache, boolean animate, boolean record) {
        return jumpTo(location);
    }

    public boolean jumpTo(Location location) {
        StreamFileParser p = stream();
        if (p == null || !p.isOpened()) {
            return false;
        }
        long point = location.getPoint();
        if (point >= p.getFileLength()) {
            point = 0;
        }
        setCurrentPage(engine.layoutPage(p, point));
        return true;
    }

    /** Lays the page out again from its start, after the text size or page size changed. */
    public void relayout() {
        if (currentPage != null) {
            jumpTo(getCurrentLocation());
        }
    }

    public boolean hasNextPage() {
        StreamFileParser p = stream();
        return p != null && currentPage != null && currentPage.getEndPoint() < p.getFileLength();
    }

    public boolean hasPrevPage() {
        StreamFileParser p = stream();
        return p != null && currentPage != null && currentPage.getStartPoint() > p.getDataStart();
    }

    public boolean nextPage() {
        if (!hasNextPage()) {
            return false;
        }
        setCurrentPage(engine.layoutPage(stream(), currentPage.getEndPoint()));
        return true;
    }

    public boolean prevPage() {
        if (!hasPrevPage()) {
            return false;
        }
        StreamFileParser p = stream();
        setCurrentPage(engine.layoutPage(p, engine.findPreviousPageStart(p, currentPage.getStartPoint())));
        return true;
    }

    /** 1 turns forward, any other value back. */
    public boolean turnPage(int direction) {
        return direction == 1 ? nextPage() : prevPage();
    }

    public Location getCurrentLocation() {
        Location l = new Location();
        l.setPoint(currentPage == null ? 0 : currentPage.getStartPoint());
        l.setReadPercent(getReadPercent());
        return l;
    }

    /** The place at a fraction (0..1) of the book, moved to the start of its paragraph. */
    public Location getLocationByPercent(double percent) {
        Location l = new Location();
        StreamFileParser p = stream();
        if (p == null) {
            return l;
        }
        long span = p.getFileLength() - p.getDataStart();
        long point = p.getDataStart() + (long) (span * Math.max(0, Math.min(1, percent)));
        l.setPoint(percent >= 1 ? Math.max(p.getDataStart(), engine.findPreviousPageStart(p, p.getFileLength()))
                : p.findParagraphStart(point));
        return l;
    }

    /** How far the shown page stands in the book, 0..1. */
    public double getReadPercent() {
        StreamFileParser p = stream();
        if (p == null || currentPage == null) {
            return 0;
        }
        long span = p.getFileLength() - p.getDataStart();
        return span <= 0 ? 1 : Math.min(1, (currentPage.getEndPoint() - p.getDataStart()) / (double) span);
    }

    public String getPageText() {
        return currentPage == null ? "" : currentPage.getText();
    }

    /** True once a book is set to read from. */
    public boolean isReady() {
        return input != null;
    }

    /** Pages are laid out when asked for, so the core never holds a turn back. */
    public boolean isBusy() {
        return false;
    }

    public boolean isAtEnd() {
        return currentPage != null && !hasNextPage();
    }

    public Double getCurrentPercent() {
        return getReadPercent();
    }

    /** Moves to the next chapter; a text book has no chapters of its own, so it stays. */
    public boolean gotoNextChapter() {
        return false;
    }

    public boolean gotoPreviousChapter() {
        return false;
    }

    /** The mark of the shown page: the shelf mark for type 1 (or 0), else a bookmark of that type. */
    public Mark getMark(int type) {
        return type == Mark.TYPE_LOCAL || type == 0 ? getExitMark() : createMark(type);
    }

    public Mark getCurrentMark(int type) {
        return getMark(type);
    }

    /** Keeps the book on the shelf at the shown page. */
    public boolean addMark(Mark mark) {
        if (mark == null) {
            return false;
        }
        if (currentPage != null) {
            mark.setStartPoint(getCurrentLocation().getPoint());
        }
        return com.qq.reader.common.db.handle.MarkDao.getInstance().addMark(mark);
    }

    /** A bookmark at the shown page, described by its first line. */
    public Mark createMark(int type) {
        IBook book = getBook();
        if (book == null || currentPage == null) {
            return null;
        }
        String text = currentPage.getItemCount() > 0 ? currentPage.getItem(0).getText().trim() : "";
        return new UserMark(book.getBookName(), book.getBookPath(), book.getLength(),
                getCurrentLocation().getPoint(), text);
    }

    /** The shelf mark to keep when the reader leaves: the book and the place of its shown page. */
    public Mark getExitMark() {
        IBook book = getBook();
        if (book == null) {
            return null;
        }
        LocalMark mark = new LocalMark(book.getBookName(), book.getBookPath(), book.getLength(), Mark.TYPE_LOCAL, false);
        mark.setAuthor(book.getAuthor());
        mark.setBookId(book.getBookNetId());
        mark.setEncoding(book.getEncoding());
        mark.setStartPoint(getCurrentLocation().getPoint());
        mark.setPercentStr(String.format(java.util.Locale.ROOT, "%.1f%%", getReadPercent() * 100));
        return mark;
    }
}
