/*
 * Receives the outcome of OnlineReadService.loadCurrent on the thread the reply arrives on. The
 * service picks one chapter method by the reply's code. On success it calls onFileListChanged and
 * then onChapterDownloading, and a connection or parse failure arrives as onChapterDownloaded with
 * code -100.
 */
package com.qq.reader.cservice.onlineread;

import com.qq.reader.common.protocol.ReadOnline;

import java.util.List;

/**
 * Hears how {@link OnlineReadService} fared with the chapter asked for (on a worker thread); see
 * the service for which call means what.
 */
public interface OnlineReadCallback {

    /** The chapter must be bought: the result tells the price. */
    void onChapterLoaded(OnlineTag tag, ReadOnline.ReadOnlineResult result);

    void onLoginRequired();

    /** The chapter could not be had (code -1: login needed; else the request failed). */
    void onChapterDownloaded(OnlineTag tag, ReadOnline.ReadOnlineResult result, OnlineChapterDownloadTask task);

    void onTagChanged(OnlineTag tag);

    /** Chapter files came down. */
    void onFileListChanged(List<ReadOnline.ReadOnlineFile> files);

    /** There is no such chapter: the result's chapter index carries the code (-11). */
    void onChapterFailed(OnlineTag tag, ReadOnline.ReadOnlineResult result);

    /** The chapter's file is ready and the tag stands on it. */
    void onChapterDownloading(OnlineTag tag, OnlineChapterDownloadTask task);
}
