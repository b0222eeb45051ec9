/*
 * Sends one chapter request to the book server: the constructor builds the request URL from the
 * book id, the chapter id and an optional buy flag. read wraps the request for callers that want
 * the answer on their own thread: it runs the task directly and catches the reply in its listener.
 * The result is the reply's JSON, or null when the connection failed or the reply did not parse.
 * The caller must check the reply's code itself.
 */
package com.qq.reader.cservice.onlineread;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

/**
 * Reads one chapter of a server book: its text, or why it can't be had. With buy set, a locked
 * chapter is paid for from the user's balance on the way.
 */
public class OnlineChapterDownloadTask extends ReaderProtocolJSONTask {
    private final String bookId;
    private final int chapterId;

    public OnlineChapterDownloadTask(ProtocolTaskListener listener, String bookId, int chapterId, boolean buy) {
        super(listener);
        this.bookId = bookId;
        this.chapterId = chapterId;
        // mUrl is the field of ReaderProtocolJSONTask that the request goes to. With buy, "&buy=1"
        // is added, so the server may charge for a locked chapter.
        mUrl = AppConfig2.READ_CHAPTER_URL + "bid=" + bookId + "&cid=" + chapterId + (buy ? "&buy=1" : "");
    }

    /** Reads the chapter (buying it too, with buy) on this thread: the answer, or null when the request failed. */
    public static JSONObject read(String bookId, int chapterId, boolean buy) {
        // The listener is an inner class, which cannot assign a local variable, so the reply is
        // passed out through this one-slot array.
        final JSONObject[] out = new JSONObject[1];
        new OnlineChapterDownloadTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                try {
                    out[0] = new JSONObject(json);
                } catch (Exception e) {
                    out[0] = null;
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                out[0] = null;
            }
        }, bookId, chapterId, buy).run();
        return out[0];
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }
}
