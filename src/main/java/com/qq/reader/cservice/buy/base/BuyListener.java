package com.qq.reader.cservice.buy.base;

import com.qq.reader.cservice.download.book.DownloadItem;

/**
 * Hears how a request to download a whole book went (see
 * {@link com.qq.reader.cservice.download.book.BookBuyTask}), on the task's worker thread.
 */
public interface BuyListener {
    /** The book may be downloaded: the item says from where. */
    void onDownloadStart(DownloadItem item);

    /** The request did not get through (try again later). */
    void onDownloadPaused(DownloadItem item);

    /** The book can't be downloaded (not bought, or not on the server). */
    void onDownloadFailed(DownloadItem item);
}
