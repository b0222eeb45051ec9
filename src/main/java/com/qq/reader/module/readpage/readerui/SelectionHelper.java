package com.qq.reader.module.readpage.readerui;

import com.qq.reader.readengine.kernel.page.PageItem;

/**
 * The text the reader selected on the page (a long press selects the line under the finger): its
 * start and end in the book, and whether the selection's menu is up.
 */
public class SelectionHelper {
    private final ReaderTextPageView page;
    private long start = -1;
    private long end = -1;
    private String text = "";
    private boolean popupShown;

    SelectionHelper(ReaderTextPageView page) {
        this.page = page;
    }

    /** Selects one block of the shown page; the selection's menu counts as up. */
    public void select(PageItem item) {
        start = item.getPageContext().getStartPosition();
        end = item.getPageContext().getEndPosition();
        text = item.getText();
        popupShown = true;
        ReaderTextPageView.selectionMode = 1;
        page.invalidate();
    }

    public boolean hasSelection() {
        return end > start;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getSelectedText() {
        return hasSelection() ? text : "";
    }

    public void clearSelection() {
        start = -1;
        end = -1;
        text = "";
        page.invalidate();
    }

    public boolean isPopupShown() {
        return popupShown;
    }

    /** Hides the selection's menu; the selection stays (mode 2). */
    public void hidePopup() {
        popupShown = false;
        if (hasSelection()) {
            ReaderTextPageView.selectionMode = 2;
        }
    }

    public void destroy() {
        hidePopup();
        clearSelection();
        ReaderTextPageView.cancelSelection();
    }
}
