/*
 * Wraps the parent loader's load and result under chapter and price names. Both loads call
 * load(false); loadPriceInfo only sets a listener first.
 */
package com.qq.reader.module.bookchapter.loader;

import android.content.Context;

import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.online.OnlineBookDetail;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;

/**
 * The chapter list and prices of a book read from a local file that also stands on the server
 * (a downloaded book): the same loader as {@link OnlineChapter2}, for the handler the reader sets.
 */
public class ChapterLoaderTask extends OnlineChapter2 {

    public ChapterLoaderTask(Context context, OnlineTag tag) {
        super(context, tag);
    }

    /** Loads the chapter list; the handler hears it. */
    public void loadChapterInfo() {
        load(false);
    }

    /** Loads the chapter list for its prices; the listener hears the reply, the handler the list. */
    public void loadPriceInfo(ProtocolTaskListener listener) {
        // The listener is set before loading so that this load's reply reaches it.
        setListener(listener);
        load(false);
    }

    /** The book's prices and free end times from the loaded list. */
    public OnlineBookDetail getPriceInfo() {
        // The parent's result is passed through unchanged; nothing is fetched here.
        return getResult();
    }
}
