/*
 * Snaps a RecyclerView to whole pages the size of the view. The helper keeps its own scroll totals
 * from onScrolled deltas and records where a drag began. On a fling, or when scrolling goes idle,
 * it computes a target page and smooth-scrolls the remaining distance. setUpRecyclerView must run
 * first, since nothing is attached until then, and updateLayoutManager resets the totals when the
 * direction changes.
 */
package com.qq.reader.view.votedialogfragment;

import android.support.v7.widget.RecyclerView;

/**
 * Turns a sideways (or vertical) RecyclerView into pages of its own width (height): when a
 * scroll or fling stops, the list settles on the nearest page, or the next one in the fling's
 * direction, and the listener hears the page index.
 */
public class PagingScrollHelper {

    public interface OnPageChangeListener {
        void onPageSelected(int newPageIndex);

        void onPageChange(int newPageIndex);
    }

    private RecyclerView recyclerView;
    private OnPageChangeListener listener;
    private boolean horizontal = true;
    /**
     * Running scroll totals since the last updateLayoutManager, so pages are counted from the
     * list's position at that call.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Offset where the current drag began; a fling picks its page from here, not from where the
     * finger let go.
     */
    private int startOffset;
    private int currentPage;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                startOffset = offset();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Idle arrives after a plain drag and again after the smooth scroll this helper
                // started. The second time the offset already sits on the page, so delta is 0 and
                // nothing more scrolls.
                settle(0);
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            offsetX += dx;
            offsetY += dy;
        }
    };

    private final RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // Returning true consumes the fling, so the list's own fling does not run on top of
            // the page scroll.
            return settle(horizontal ? velocityX : velocityY);
        }
    };

    public void setUpRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setOnFlingListener(flingListener);
        recyclerView.addOnScrollListener(scrollListener);
        updateLayoutManager();
    }

    /** Reads the scroll direction from the list's layout manager. */
    public void updateLayoutManager() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm != null) {
            horizontal = lm.canScrollHorizontally();
        }
        offsetX = 0;
        offsetY = 0;
        currentPage = 0;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int offset() {
        return horizontal ? offsetX : offsetY;
    }

    private int pageSize() {
        return horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
    }

    /** Scrolls to the page the gesture points at; true when a scroll was started. */
    private boolean settle(int velocity) {
        int size = pageSize();
        if (recyclerView == null || size <= 0) {
            return false;
        }
        int page;
        if (velocity != 0) {
            // A fling moves one page past the drag's start. With size 1080 and startOffset 2160, a
            // forward fling gives 3 and a backward one gives 3239/1080 - 1 = 1. From 2500 it gives
            // 3 or 2, so a backward fling from mid-page returns to that page's start.
            page = velocity > 0 ? startOffset / size + 1 : (startOffset + size - 1) / size - 1;
        } else {
            // With no velocity the offset rounds to the nearest page: offset 1700 gives
            // (1700+540)/1080 = 2, and offset 1600 gives 1.
            page = (offset() + size / 2) / size;
        }
        // Clamped below at 0; no upper bound is applied here.
        page = Math.max(0, page);
        int target = page * size;
        int delta = target - offset();
        // onPageSelected fires on every settle, including the idle after a finished page scroll.
        // onPageChange fires only when the page differs from the last one.
        if (listener != null) {
            listener.onPageSelected(page);
        }
        if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.onPageChange(page);
            }
        }
        if (delta == 0) {
            return false;
        }
        if (horizontal) {
            recyclerView.smoothScrollBy(delta, 0);
        } else {
            recyclerView.smoothScrollBy(0, delta);
        }
        return true;
    }
}
