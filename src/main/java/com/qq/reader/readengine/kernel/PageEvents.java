/*
 * Defines the abstract paging engine: a book source is set into it, and it then lays out, turns
 * and scrolls pages and reports the current page's bounds, text and progress. Subclasses supply
 * every operation. The base keeps only the view mode, plus a start Location and a PageProgress for
 * subclasses to fill. comparePosition depends on the subclass's getStartPoint and getEndPoint, so
 * its answer means something only once a page is laid out.
 */
package com.qq.reader.readengine.kernel;

import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.page.PageList;

/**
 * A paging engine over one book source: lays out pages, moves between them and reports where the
 * current page stands. Results of nextPage/prevPage/scroll*: 0 moved in the chapter, 1 moved into
 * another chapter, 3 nothing to move to, 6 scrolled.
 */
public abstract class PageEvents {
    /** 1: continuous scroll, 2: page by page. */
    protected int viewMode = 0x02;
    protected final Location startLocation = new Location();
    protected final PageProgress pageProgress = new PageProgress();

    public abstract void setSource(BookParser source);

    public abstract void refresh();

    protected void setMode(int mode) {
        viewMode = mode;
    }

    public int getMode() {
        return viewMode;
    }

    public abstract int scrollDown(float height);

    public abstract int scrollUp(float height);

    public abstract int nextPage();

    public abstract int prevPage();

    public abstract Location getStartPoint();

    public abstract Location getEndPoint();

    public abstract int getLastPageEnd();

    public abstract Double getReadPercent();

    public abstract PageProgress getPageInfo();

    public abstract String getPageText();

    public abstract boolean isLayoutDone();

    public abstract boolean isReady();

    public abstract Location seekToRatio(double ratio);

    public abstract int computePercentBetween(Location locationA, Location locationB);

    /** Negative when the location lies before the current page, positive after it, 0 on it. */
    protected int comparePosition(Location location) {
        // Both bounds are inclusive: for a page spanning positions 100 to 200, both 100 and 200
        // give 0, 99 gives -1 and 201 gives 1.
        long p = location.getPosition();
        if (p < getStartPoint().getPosition()) {
            return -1;
        }
        if (p > getEndPoint().getPosition()) {
            return 1;
        }
        return 0;
    }

    /** Told when the shown page changes. */
    public interface PageEventListener {
        void onPageChanged(PageList currentPageList);
    }
}
