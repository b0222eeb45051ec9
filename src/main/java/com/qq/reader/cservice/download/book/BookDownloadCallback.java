/*
 * Empty default methods let one listener serve two tasks. BookBuyTask calls the three download
 * methods with a BookDownloadInfo, and BookCheckTask calls onSuccess, onFailed or onError with its
 * BookCheckInfo.
 */
package com.qq.reader.cservice.download.book;

import com.qq.reader.cservice.buy.base.BuyListener;

/**
 * Hears about a whole book's download: whether it may be downloaded ({@link BuyListener}) and,
 * before a downloaded book opens, whether it may still be read ({@link BookCheckTask}: success,
 * a refusal, or an error). A listener takes the calls it needs; the others do nothing.
 */
public interface BookDownloadCallback extends BuyListener {
    /**
     * Overridden only to give the inherited BuyListener methods empty bodies.
     */
    @Override
    default void onDownloadStart(DownloadItem item) {
    }

    @Override
    default void onDownloadPaused(DownloadItem item) {
    }

    @Override
    default void onDownloadFailed(DownloadItem item) {
    }

    /** The book may be read; the info holds its state and when that ends. */
    default void onSuccess(BookCheckInfo info) {
    }

    /** The check could not be made. */
    default void onError(BookCheckInfo info) {
    }

    /** The server refused the book; the info holds its state. */
    default void onFailed(BookCheckInfo info) {
    }
}
