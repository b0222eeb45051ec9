/*
 * Keeps a clamped download percent for the page view and asks the view to redraw whenever the
 * value changes or the chapter list is reloaded.
 */
package com.qq.reader.module.readpage.readerui;

/**
 * The loading state of a chapter fetched for the page: the download's percent, shown on the
 * head page while the chapter comes in.
 */
public class PageLoader {
    private final ReaderTextPageView page;
    /**
     * -1 means no download is shown; reloadChapterList sets it back to this.
     */
    private int downloadProgress = -1;

    PageLoader(ReaderTextPageView page) {
        this.page = page;
    }

    /** 0..100; the head page shows it. */
    public void setDownloadProgress(int percent) {
        // Clamped: 120 becomes 100 and -5 becomes 0, so -1 is never set here.
        downloadProgress = Math.max(0, Math.min(100, percent));
        page.postInvalidate();
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    /** The book's chapter list changed: the drawn pages (titles, pay pages) are drawn again. */
    public void reloadChapterList() {
        downloadProgress = -1;
        page.getmPageCache().clear();
        page.postInvalidate();
    }
}
