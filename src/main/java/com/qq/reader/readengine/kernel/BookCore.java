/*
 * Reads a stream book by byte offset. A BookParser set through setInput is laid out one page at a
 * time by ReaderEngine from a byte point, and every new page is announced to the page event
 * listeners. Location values carry the place in and out through jumpTo, getCurrentLocation and the
 * marks, while online books (read type 1) are placed by chapter index instead. The core remembers
 * which parser source its page came from, so a chapter swap makes isBookLoaded false until a new
 * jump. The pay page state, the redraw handler and reading aloud all work from the shown page.
 */
package com.qq.reader.readengine.kernel;

import android.os.Handler;
import android.view.KeyEvent;

import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.StreamFileParser;
import com.qq.reader.readengine.kernel.page.PageList;
import com.qq.reader.readengine.layout.ReaderEngine;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.plugin.tts.SpeakPosition;
import com.qq.reader.plugin.tts.TextSpeakPosition;
import com.qq.reader.plugin.tts.model.TtsSentence;
import com.qq.reader.readengine.model.IBook;

import java.util.ArrayList;
import java.util.List;

/**
 * The book core behind the page switcher: holds the open book's parser, the page shown and moves
 * through the book. This one pages a stream book (txt) by byte offset; PagedBookCore pages epub.
 */
public class BookCore {
    /**
     * The same object is handed to the ReaderEngine in the constructor, so layout follows whatever
     * these settings hold.
     */
    protected final ReaderSettings settings;
    protected BookParser input;
    protected PageList currentPage;
    /**
     * The parser's source at the time currentPage was set; isBookLoaded compares it by identity.
     */
    private Object currentSource;
    private final ReaderEngine engine;
    /**
     * Called in the order they were added on every non-null page; adding a listener twice makes it
     * hear each page twice.
     */
    private final List<PageEvents.PageEventListener> listeners = new ArrayList<>();

    public BookCore(ReaderSettings settings) {
        this.settings = settings;
        this.engine = new ReaderEngine(settings);
    }

    public ReaderSettings getSettings() {
        return settings;
    }

    /**
     * Drops the previous book's page so that nothing laid out from the old parser stays shown. The
     * listener given earlier to setInputListener is passed on to the new parser.
     */
    public void setInput(BookParser input) {
        this.input = input;
        this.currentPage = null;
        if (input != null) {
            input.setListener(inputListener);
        }
    }

    /** Told by the book's parser (the reader screen): handed to this parser and each one set later. */
    public void setInputListener(Object listener) {
        inputListener = listener;
        if (input != null) {
            input.setListener(listener);
        }
    }

    /** Hands the reader's handler, parser and pay page listeners on to the core that replaces this one. */
    public void handOver(BookCore next) {
        // Only the wiring moves to next. The page, the parser and the pay page kind of this core
        // stay behind.
        next.setHandler(handler);
        next.setInputListener(inputListener);
        next.payPageManager.setPayPageListener(payPageManager.getPayPageListener());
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
        // Sampled after the page is stored, so the recorded source is the parser's file at the
        // moment this page was set.
        currentSource = stream() == null ? null : stream().getSource();
        // A null page is stored but not announced to listeners.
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
        // a page laid out from a file the parser has since swapped (another chapter) is not loaded
        return currentPage != null && (stream() == null || stream().getSource() == currentSource);
    }

    /**
     * Any non-stream parser yields null, which makes every byte-offset method of this core return
     * its empty result.
     */
    private StreamFileParser stream() {
        return input instanceof StreamFileParser ? (StreamFileParser) input : null;
    }

    /** Opens the book at the mark's place (the start for a new mark). */
    public boolean openMark(Mark mark) {
        Location l = new Location();
        l.setPoint(mark == null ? 0 : mark.getStartPoint());
        return jumpTo(l);
    }

    /**
     * The flags are ignored by this core; every overload lays out the page at once.
     */
    public boolean jumpTo(Location location, boolean clearCache, boolean animate, boolean record) {
        return jumpTo(location);
    }

    public boolean jumpTo(Location location) {
        StreamFileParser p = stream();
        // Fails without changing the shown page when no stream is set or it did not open.
        if (p == null || !p.isOpened()) {
            return false;
        }
        long point = location.getPoint();
        // A point at or past the file length, such as 500 in a 400-byte file, restarts at byte 0.
        if (point >= p.getFileLength()) {
            point = 0;
        }
        setCurrentPage(engine.layoutPage(p, point));
        return true;
    }

    /** Lays the page out again from its start, after the text size or page size changed. */
    public void relayout() {
        if (currentPage != null) {
            // Reuses the current start point, so the page keeps its first byte while its end moves
            // with the new size.
            jumpTo(getCurrentLocation());
        }
    }

    public boolean hasNextPage() {
        StreamFileParser p = stream();
        // A page covers the bytes from its start up to its end, and the next page begins at that
        // end. So another page exists while the end is short of the file length.
        return p != null && currentPage != null && currentPage.getEndPoint() < p.getFileLength();
    }

    public boolean hasPrevPage() {
        StreamFileParser p = stream();
        // Compared with getDataStart rather than 0, so the page beginning at the data start counts
        // as the first.
        return p != null && currentPage != null && currentPage.getStartPoint() > p.getDataStart();
    }

    public boolean nextPage() {
        if (!hasNextPage()) {
            return false;
        }
        // The next page begins exactly where this one ended, so moving forward skips no byte and
        // shows none twice.
        setCurrentPage(engine.layoutPage(stream(), currentPage.getEndPoint()));
        return true;
    }

    public boolean prevPage() {
        if (!hasPrevPage()) {
            return false;
        }
        StreamFileParser p = stream();
        // Pages are laid out forward from their first byte, so going back first needs the engine
        // to find where the previous page starts.
        setCurrentPage(engine.layoutPage(p, engine.findPreviousPageStart(p, currentPage.getStartPoint())));
        return true;
    }

    /** 1 turns forward, any other value back. */
    public boolean turnPage(int direction) {
        // So 0, -1 and 2 all go back.
        return direction == 1 ? nextPage() : prevPage();
    }

    public Location getCurrentLocation() {
        Location l = new Location();
        l.setPoint(currentPage == null ? 0 : currentPage.getStartPoint());
        l.setReadPercent(getReadPercent());
        // Read type 1 is the online case; other types keep only the byte point.
        if (getBook() != null && getBook().getReadType() == 1) {
            // An online book's place: the chapter shown and the offset in its file.
            l.setOnline(true);
            // The offset is the same byte point, now read as a place in the current chapter's
            // file.
            l.setChapterPoint(getBook().getCurIndex(), l.getPoint());
        }
        return l;
    }

    /** The place at a fraction (0..1) of the book, moved to the start of its paragraph. */
    public Location getLocationByPercent(double percent) {
        Location l = new Location();
        StreamFileParser p = stream();
        if (getBook() != null && getBook().getReadType() == 1) {
            // An online book goes by chapters: the start of the chapter at that share of their count.
            int count = getBook().getFileCount();
            // Example: 0.5 of 20 chapters rounds to 10. A percent of 0 clamps up to 1, values over
            // 1 clamp to the count, and a count of 0 still gives 1.
            l.setChapterPoint(Math.max(1, Math.min(count, (int) Math.round(percent * count))), 0L);
            return l;
        }
        if (p == null) {
            return l;
        }
        // Example: data start 100, length 1100 and percent 0.25 give a span of 1000 and point 350,
        // which then moves back to its paragraph's start. The fraction is clamped, so -0.2 maps to
        // the data start.
        long span = p.getFileLength() - p.getDataStart();
        long point = p.getDataStart() + (long) (span * Math.max(0, Math.min(1, percent)));
        // At 100% the place is the last page's start, not the file end, because jumpTo would turn
        // a point at the end back into 0. The max keeps it from falling before the data start.
        l.setPoint(percent >= 1 ? Math.max(p.getDataStart(), engine.findPreviousPageStart(p, p.getFileLength()))
                : p.findParagraphStart(point));
        return l;
    }

    /** How far the shown page stands in the book, 0..1. */
    public double getReadPercent() {
        StreamFileParser p = stream();
        if (getBook() != null && getBook().getReadType() == 1) {
            return getBook().getCurIndex() / (double) getBook().getFileCount();
        }
        if (p == null || currentPage == null) {
            return 0;
        }
        long span = p.getFileLength() - p.getDataStart();
        // Measured at the page's end, so the last page gives 1. An empty span counts as fully
        // read. Example: data start 100, length 1100 and page end 600 give 0.5.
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
        // False while nothing is shown, so a core with no page is not at its end.
        return currentPage != null && !hasNextPage();
    }

    public Double getCurrentPercent() {
        return getReadPercent();
    }

    public boolean gotoPreviousChapter() {
        // This core has no chapters to step back through, so the request always fails.
        return false;
    }

    /** The mark of the shown page: the shelf mark for type 1 (or 0), else a bookmark of that type. */
    public Mark getMark(int type) {
        // Any other type builds a bookmark, which is null when no page is shown.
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
        // Without a page, the mark keeps whatever start point it already had.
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
        // An empty page gives an empty description rather than reading a missing item 0.
        String text = currentPage.getItemCount() > 0 ? currentPage.getItem(0).getText().trim() : "";
        return new UserMark(book.getBookName(), book.getBookPath(), book.getLength(),
                getCurrentLocation().getPoint(), text);
    }

    /** The shelf mark to keep when the reader leaves: the book and the place of its shown page. */
    public Mark getExitMark() {
        return getExitMark(Mark.TYPE_LOCAL);
    }

    /** The exit mark of the given shelf type (1 a local book, 4 an online one). */
    public Mark getExitMark(int type) {
        IBook book = getBook();
        if (book == null) {
            return null;
        }
        LocalMark mark = new LocalMark(book.getBookName(), book.getBookPath(), book.getLength(), type, false);
        mark.setAuthor(book.getAuthor());
        mark.setBookId(book.getBookNetId());
        mark.setEncoding(book.getEncoding());
        // Taken from getCurrentLocation, so a book with no page shown saves point 0.
        mark.setStartPoint(getCurrentLocation().getPoint());
        // The ROOT locale keeps a dot as the decimal sign whatever the device language; a percent
        // of 0.4567 is stored as "45.7%".
        mark.setPercentStr(String.format(java.util.Locale.ROOT, "%.1f%%", getReadPercent() * 100));
        return mark;
    }

    /** The reader's handler, asked to lay out and draw the page again (message 1210). */
    public static final int MSG_REFRESH_PAGE = 1210;
    private final PayPageManager payPageManager = new PayPageManager();
    private final PageProvider pageProvider = new PageProvider();
    private final ChapterManager chapterManager = new ChapterManager();
    private final KeyHandler keyHandler = new KeyHandler();
    private final Renderer renderer = new Renderer();
    /**
     * Null until setHandler is called, and requestRefresh does nothing until then.
     */
    private Handler handler;
    private Object inputListener;
    /** The pay page drawn in place of the page, 0 none (see showPayPage). */
    private int payPageKind;
    /**
     * Blocks key page turns in KeyHandler; only startSpeak and stopSpeak change it.
     */
    private boolean speaking;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Asks the reader to lay the shown page out again and draw it. */
    protected void requestRefresh() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_REFRESH_PAGE);
        }
    }

    /** 1 pages a stream (txt) by bytes, 2 pages by chapters (epub). */
    public int getCoreType() {
        return 1;
    }

    /** Only one page is shown at a time (no two-page spread). */
    public int getPageLayout() {
        return 2;
    }

    /** The state of the pay page that stands in place of a chapter the reader can't read yet. */
    public PayPageManager getPayPageManager() {
        return payPageManager;
    }

    /**
     * Shows the pay page of the manager's state in place of the page: 1 end of the book so far, 2
     * login, 3 load failed (retry), 4 buy, 5 open VIP.
     */
    public void showPayPage(int kind) {
        // The kind is stored before the message is sent, so the redraw sees the new kind.
        payPageKind = kind;
        requestRefresh();
    }

    /** Changes what the pay page on show draws (see showPayPage). */
    public void setPageState(int kind) {
        // Only changes a pay page already on show; with kind 0 the call is ignored.
        if (payPageKind != 0) {
            showPayPage(kind);
        }
    }

    public int getPayPageKind() {
        return payPageKind;
    }

    /** 999 for a page of the book, else the state of the pay page shown in its place. */
    public int getPageType() {
        int state = payPageManager.getPageType();
        // A stored kind with the manager back at NORMAL shows the book's page, and the manager's
        // state only counts while some pay page kind is set.
        return payPageKind == 0 || state == PayPageManager.NORMAL ? PayPageManager.NORMAL : state;
    }

    /** After a jump: the pay page goes once its chapter can be read; the page's listeners hear of it. */
    public void updatePageState() {
        if (payPageManager.getPageType() == PayPageManager.NORMAL) {
            // The kind stays set while the manager still reports a pay state.
            payPageKind = 0;
        }
        // Setting the same page again records the parser source anew and tells the listeners
        // again, without laying anything out.
        setCurrentPage(currentPage);
    }

    /** A new chapter text was set: nothing of the last chapter's pay page stays. */
    public void resetCore() {
        // Cleared before relayout, so getPageType reports a normal page for the new text.
        payPageKind = 0;
        relayout();
    }

    /** The start of the text set (the first page of a chapter file). */
    protected Location getFirstPageLocation() {
        StreamFileParser p = stream();
        // Starts at the data start rather than 0, matching hasPrevPage's idea of the first page.
        return new Location(p == null ? 0 : p.getDataStart());
    }

    /** Shows page number page (1 the first) of the text set. */
    public boolean gotoPage(int page) {
        if (!jumpTo(getFirstPageLocation())) {
            return false;
        }
        // Turns forward page-1 times and stops early at the last page, so a number past the end
        // shows the last page and still returns true. Example: gotoPage(3) turns twice.
        for (int i = 1; i < page && nextPage(); i++) {
        }
        requestRefresh();
        return true;
    }

    public PageProvider getPageProvider() {
        return pageProvider;
    }

    public ChapterManager getChapterManager() {
        return chapterManager;
    }

    public KeyHandler getKeyHandler() {
        return keyHandler;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    /** While reading aloud the voice turns the pages, not the keys. */
    public void startSpeak() {
        speaking = true;
    }

    public void stopSpeak() {
        speaking = false;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /** Reading aloud from the shown page on, page after page. */
    public SpeakPosition getSpeakPosition() {
        // Built from the page shown now; later page turns do not move a position already handed
        // out.
        return new PageSpeakPosition(currentPage);
    }

    /** The page after page, laid out without showing it; null at the end of the text. */
    protected PageList layoutPageAfter(PageList page) {
        StreamFileParser p = stream();
        // The same end-of-text test as hasNextPage, but for any page, so speech can run ahead
        // without changing currentPage.
        if (p == null || page == null || page.getEndPoint() >= p.getFileLength()) {
            return null;
        }
        return engine.layoutPage(p, page.getEndPoint());
    }

    /** The shown page as the reader asks about it. */
    public class PageProvider {
        public ShownPage getCurrentPage() {
            // A new view on each call; it reads the core's state when asked, not when it was
            // created.
            return new ShownPage();
        }
    }

    public class ShownPage {
        /** Where the shown page stands in the turn: one page shows at a time. */
        public PageIndex getPageIndex() {
            return PageIndex.current;
        }

        public int getPageType() {
            return BookCore.this.getPageType();
        }
    }

    /** The chapter in the shown text. */
    public class ChapterManager {
        /** Lays the chapter's pages out again (its notes or text changed). */
        public void clearCache() {
            // The shown page is laid out again from its start; this core keeps no other pages to
            // drop.
            relayout();
        }

        /** The server changed chapter chapterId: the shown page is laid out again when it is of it. */
        public void updateChapter(int chapterId) {
            IBook book = getBook();
            // Only the chapter being read is laid out again; changes to other chapters are
            // ignored.
            if (book != null && book.getCurIndex() == chapterId) {
                clearCache();
                requestRefresh();
            }
        }
    }

    /** The keys the core answers: the direction pad turns the page (not while reading aloud). */
    public class KeyHandler {
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean forward;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    forward = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_PAGE_UP:
                    forward = false;
                    break;
                default:
                    // Other keys return false so that the caller can handle them.
                    return false;
            }
            // The key counts as handled even when speaking or when the turn fails at either end of
            // the book. A redraw is asked for only when the page actually changed.
            if (!speaking && (forward ? nextPage() : prevPage())) {
                requestRefresh();
            }
            return true;
        }
    }

    /** Draws the marks (notes, ideas) over the pages. */
    public class Renderer {
        /** The marks to show changed: the page is drawn again. */
        public void refreshMarks() {
            requestRefresh();
        }
    }

    /**
     * Hands out the sentences of a page, then of the pages after it. A sentence's offsets are the
     * places of the lines holding its first and last characters.
     */
    private class PageSpeakPosition implements SpeakPosition {
        /**
         * The page whose text is being read aloud; null once the text has run out, which ends
         * nextSentence.
         */
        private PageList page;
        private TextSpeakPosition sentences;
        private long[] lineStart;
        private long[] lineEnd;
        /**
         * For each character of the joined page text, the index of the line it came from. An added
         * newline belongs to the line before it.
         */
        private int[] lineOfChar;

        PageSpeakPosition(PageList page) {
            load(page);
        }

        private void load(PageList page) {
            this.page = page;
            if (page == null) {
                return;
            }
            // Joins the lines into one string for sentence splitting while noting, for each
            // character, which line it belongs to.
            StringBuilder text = new StringBuilder();
            int n = page.getItemCount();
            lineStart = new long[n];
            lineEnd = new long[n];
            java.util.List<Integer> owner = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                PageContext pc = page.getItem(i).getPageContext();
                lineStart[i] = pc.getStartPosition();
                lineEnd[i] = pc.getEndPosition();
                String line = pc.getText();
                text.append(line);
                for (int c = 0; c < line.length(); c++) {
                    owner.add(i);
                }
                // a line that does not go on where the next starts ends its paragraph
                if (i + 1 < n && (pc.isParagraphEnd()
                        || lineEnd[i] != page.getItem(i + 1).getPageContext().getStartPosition())) {
                    // The newline lets sentence splitting see the paragraph break. It also gets an
                    // owner so that the offsets after it still map to lines.
                    text.append('\n');
                    owner.add(i);
                }
            }
            // The boxed list is copied once into an int array for the lookups made for each
            // sentence.
            lineOfChar = new int[owner.size()];
            for (int c = 0; c < lineOfChar.length; c++) {
                lineOfChar[c] = owner.get(c);
            }
            IBook book = getBook();
            // Offsets count from 0 of this page's text. The chapter id is the book's current
            // index, or 0 without a book.
            sentences = new TextSpeakPosition(book == null ? 0 : book.getCurIndex(), 0, text.toString());
        }

        @Override
        public TtsSentence nextSentence() {
            // Loops over pages until one yields a sentence, so a page that gives none is passed
            // over.
            while (page != null) {
                TtsSentence s = sentences.nextSentence();
                if (s != null && lineOfChar.length > 0) {
                    int first = lineOfChar[(int) s.getStartOffset()];
                    // The end offset is exclusive; the max keeps an empty sentence on its start
                    // char instead of the one before it.
                    int last = lineOfChar[(int) Math.max(s.getStartOffset(), s.getEndOffset() - 1)];
                    return new TtsSentence(s.getChapterId(), lineStart[first], lineEnd[last], s.getText());
                }
                // Once this page is used up the next one is laid out; at the end of the text
                // load(null) sets page to null and the loop ends.
                load(layoutPageAfter(page));
            }
            return null;
        }
    }
}
