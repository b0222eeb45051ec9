package com.qq.reader.module.bookchapter.online;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.OnlineChapterTask;
import com.qq.reader.cservice.onlineread.OnlineTag;

import org.json.JSONObject;

/**
 * A server book's chapters, in one class for both of its roles: as one chapter of the list (id,
 * name, price) and as the loader of a book's chapter list, made with the book's tag. Loading asks
 * the server for the list, tells the tag the chapter count and last chapter, and hands the
 * {@link OnlineChapterResult} to the handler: {@link #MSG_LOADED} (obj: the result) or
 * {@link #MSG_FAILED}.
 */
public class OnlineChapter2 {
    public static final int MSG_LOADED = 21000;
    public static final int MSG_FAILED = 21001;
    public static final int MSG_UPDATED = 21016;

    private long bookId;
    private int chapterId;
    private String chapterName = "";
    private int price;

    private Context context;
    private OnlineTag tag;
    private Handler handler;
    private volatile OnlineChapterResult result;
    private volatile OnlineChapterTask task;
    /** 0 not loaded, 1 loading, 2 loaded, 3 failed. */
    private volatile int loadState;

    /** One chapter of a list. */
    public OnlineChapter2(long bookId, int chapterId, String chapterName, int price) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterName = chapterName == null ? "" : chapterName;
        this.price = price;
    }

    /** The loader of the tag's book's chapter list. */
    public OnlineChapter2(Context context, OnlineTag tag) {
        this.context = context;
        this.tag = tag;
        try {
            this.bookId = Long.parseLong(tag.getBookId());
        } catch (NumberFormatException e) {
            this.bookId = 0L;
        }
        this.chapterId = tag.getCurChapterId();
    }

    public long getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getPrice() {
        return price;
    }

    /** 1 the chapter is paid for, 0 free. */
    public int getPayType() {
        return price > 0 ? 1 : 0;
    }

    public int getPayStatus() {
        return getPayType();
    }

    /** The chapter's key in the book: its id. */
    public String getUUID() {
        return String.valueOf(chapterId);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public OnlineChapterResult getResult() {
        return result;
    }

    public OnlineTag getBookInfo() {
        return tag;
    }

    public int getLoadState() {
        return loadState;
    }

    public int getState() {
        return loadState;
    }

    /** The chapter list as loaded: the result's chapters. */
    public java.util.List<OnlineChapter2> getCatalog() {
        OnlineChapterResult r = result;
        return r == null ? new java.util.ArrayList<OnlineChapter2>() : r.getChapters();
    }

    /** Loads the chapter list (useCache is not kept: the list always comes from the server). */
    public void load(boolean useCache) {
        request(handler, 1);
    }

    /** Loads the chapter list of a limited-time free book. */
    public void loadFree(boolean useCache) {
        request(handler, 1);
    }

    public void loadChapterInfo(Handler h) {
        request(h, 1);
    }

    /** Asks for chapters after the last one known (the book's updates). */
    public void requestUpdate(Handler h) {
        int last = tag == null ? 0 : tag.getMaxChapterId();
        request(h, Math.max(1, last + 1));
    }

    /**
     * Whether the list can be had now: -2 while it is being loaded (the caller waits), 0 when it
     * has been loaded, -1 when not (a load is started).
     */
    public int check() {
        if (loadState == 1) {
            return -2;
        }
        if (loadState == 2) {
            return 0;
        }
        request(handler, 1);
        return -1;
    }

    /** Done with the loader: a load still out is no longer heard. */
    public void finish() {
        cancel();
    }

    public void cancel() {
        OnlineChapterTask t = task;
        if (t != null) {
            t.cancel();
        }
        task = null;
    }

    public void release() {
        cancel();
        handler = null;
    }

    /** Whether two lists differ in the chapter each names (id or name). */
    public static boolean isChapterChanged(OnlineChapter2 oldChapter, OnlineChapter2 newChapter) {
        if (oldChapter == null || newChapter == null) {
            return oldChapter != newChapter;
        }
        return oldChapter.getChapterId() != newChapter.getChapterId()
                || !oldChapter.getChapterName().equals(newChapter.getChapterName());
    }

    /** Tells the handler that a chapter of the book changed. */
    public void onChapterLoaded(OnlineChapter2 chapter, Handler h) {
        if (h != null) {
            h.sendMessage(Message.obtain(h, MSG_UPDATED, chapter));
        }
    }

    /** Asks the server what the book's chapters cost (the listener hears the list). */
    public void queryResourceStatus(ProtocolTaskListener listener) {
        TaskScheduler.getInstance().addTask(new OnlineChapterTask(listener, String.valueOf(bookId), 1, 0));
    }

    private void request(final Handler h, int from) {
        loadState = 1;
        OnlineChapterTask t = new OnlineChapterTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                OnlineChapterResult r = null;
                try {
                    r = OnlineChapterResult.parse(new JSONObject(json));
                } catch (Exception e) {
                    r = null;
                }
                if (r == null) {
                    onConnectionError(task, null);
                    return;
                }
                result = r;
                loadState = 2;
                if (tag != null && r.getTotal() > 0) {
                    tag.setChapterCount(r.getTotal());
                    tag.setLastChapterId(r.getTotal());
                }
                if (h != null) {
                    h.sendMessage(Message.obtain(h, MSG_LOADED, r));
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                loadState = 3;
                if (h != null) {
                    h.sendMessage(Message.obtain(h, MSG_FAILED));
                }
            }
        }, String.valueOf(bookId), from, 0);
        task = t;
        TaskScheduler.getInstance().addTask(t);
    }
}
