/*
 * Passes events from the page view to one ActionListener and holds a refresh flag that
 * ReaderPageSwither sets after colours change; whether a relayout is needed is asked of the page
 * view each time, not stored.
 */
package com.qq.reader.module.readpage.readerui;

import android.os.Bundle;

import com.qq.reader.module.readpage.readerui.common.ActionListener;

/**
 * What the page view tells the screen about itself: page events (1000 an active page, 1001 an
 * active text shown at x/y, 1002 a tap on a drawn element) and whether its pages are stale.
 */
public class ReaderPageContext {
    public static final int EVENT_ACTIVE = 1000;
    public static final int EVENT_ACTIVETEXT_APPEAR = 1001;
    public static final int EVENT_PAGE_PAINT_CONTEXT_ONCLICK = 1002;

    private final ReaderTextPageView page;
    private ActionListener eventListener;
    private boolean refreshNeeded;

    ReaderPageContext(ReaderTextPageView page) {
        this.page = page;
    }

    public void setEventListener(ActionListener l) {
        this.eventListener = l;
    }

    /** Hands an event to the listener; true when it handled it. */
    public boolean sendEvent(int eventType, Bundle bundle) {
        // No listener means false; a null bundle is replaced by an empty one, so listeners never
        // get null.
        return eventListener != null && eventListener.onAction(eventType, bundle == null ? new Bundle() : bundle);
    }

    /** True when the pages were laid out for another size than the page view has now. */
    public boolean needsRelayout() {
        return page.needsRelayout();
    }

    /** True when colours or paper changed since the shown page was drawn. */
    public boolean needsRefresh() {
        return refreshNeeded;
    }

    /**
     * Package-private: only code in this package marks or clears the flag.
     */
    void setNeedsRefresh(boolean needed) {
        refreshNeeded = needed;
    }
}
