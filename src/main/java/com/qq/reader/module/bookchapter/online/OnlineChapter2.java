/*
 * Each object plays one of two roles, chosen by its constructor: a chapter row built by
 * OnlineChapterResult.parse, or a loader built from a book's OnlineTag. A loader's load, loadFree,
 * loadChapterInfo, requestUpdate and check all go through request, which queues an
 * OnlineChapterTask with a reply listener. That listener parses the reply, merges it with the
 * earlier list on updates, stores it in result, updates the tag and messages the handler.
 * loadState goes to 1 on each request, then to 2 or 3, and check reads it to decide whether to
 * start a load.
 */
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
public class OnlineChapter2 implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Message what codes for the handler: MSG_LOADED and MSG_FAILED come from request's callbacks,
     * and MSG_UPDATED comes from onChapterLoaded with the replacing chapter as obj.
     */
    public static final int MSG_LOADED = 21000;
    public static final int MSG_FAILED = 21001;
    public static final int MSG_UPDATED = 21016;

    private long bookId;
    private int chapterId;
    private String chapterName = "";
    private int price;
    /**
     * The list constructor sets uuid to the chapter id; parse then overwrites it with the reply's
     * uuid when the reply has one.
     */
    private long uuid;
    private int redPacketAmount;
    private int surplusRecommend;
    private int surplusMonthTicket;

    /**
     * The transient fields below serve only the loader role, and Java serialization skips them. A
     * deserialized object keeps its chapter values but comes back with no tag, handler, result or
     * task, and with loadState 0.
     */
    private transient Context context;
    private transient OnlineTag tag;
    private transient Handler handler;
    private transient ProtocolTaskListener listener;
    /**
     * result and task are written in request and its reply callbacks, and read by the getters and
     * cancel; volatile makes each write visible to readers on other threads.
     */
    private transient volatile OnlineChapterResult result;
    private transient volatile OnlineChapterTask task;
    /** 0 not loaded, 1 loading, 2 loaded, 3 failed. */
    private transient volatile int loadState;

    /** One chapter of a list. */
    public OnlineChapter2(long bookId, int chapterId, String chapterName, int price) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        // A null name becomes empty, so getChapterName never returns null and isChapterChanged can
        // call equals on it directly.
        this.chapterName = chapterName == null ? "" : chapterName;
        this.price = price;
        this.uuid = chapterId;
    }

    /** The loader of the tag's book's chapter list. */
    public OnlineChapter2(Context context, OnlineTag tag) {
        this.context = context;
        this.tag = tag;
        try {
            // A book id that is not a number leaves bookId at 0, and requests then go out for book
            // "0".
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
        // Example: price 0 gives 0 and price 15 gives 1; a negative price also counts as free.
        return price > 0 ? 1 : 0;
    }

    public int getPayStatus() {
        return getPayType();
    }

    /** The chapter's key in the book: it stays when chapters are inserted or moved (by default its id). */
    public long getUUID() {
        return uuid;
    }

    public void setUUID(long uuid) {
        this.uuid = uuid;
    }

    /** The red packet left in the chapter (0: none). */
    public int getRedPacketAmount() {
        return redPacketAmount;
    }

    public void setRedPacketAmount(int redPacketAmount) {
        this.redPacketAmount = redPacketAmount;
    }

    /** Recommend tickets the reader may still give the book. */
    public int getSurplusRecommend() {
        return surplusRecommend;
    }

    public void setSurplusRecommend(int surplusRecommend) {
        this.surplusRecommend = surplusRecommend;
    }

    /** Month tickets the reader may still give the book. */
    public int getSurplusMonthTicket() {
        return surplusMonthTicket;
    }

    public void setSurplusMonthTicket(int surplusMonthTicket) {
        this.surplusMonthTicket = surplusMonthTicket;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The loaded chapter list and book (an empty list until it has loaded, as {@link #getChapterCache()}). */
    public OnlineChapterResult getResult() {
        return getChapterCache();
    }

    /** The book's details from the loaded list (an empty detail until it has loaded). */
    public OnlineBookDetail getBookInfo() {
        OnlineChapterResult r = result;
        // Before any load this returns a new plain OnlineBookDetail, not an OnlineChapterResult,
        // so casting it to OnlineChapterResult would fail.
        return r == null ? new OnlineBookDetail() : r;
    }

    /** The chapter the loader stands on: the book's tag. */
    public OnlineChapterData getChapterData() {
        // Makes a new wrapper on each call; a chapter-row object has no tag and gets null.
        return tag == null ? null : new OnlineChapterData(tag);
    }

    /** The list as kept in the cache (an empty list, made at no time, until it has loaded). */
    public OnlineChapterResult getChapterCache() {
        OnlineChapterResult r = result;
        // Each call before loading returns a fresh empty object, so chapters a caller adds to it
        // are not kept by the loader.
        return r == null ? new OnlineChapterResult() : r;
    }

    /** The next load's reply also goes to the listener, as the server sent it. */
    public void setListener(ProtocolTaskListener listener) {
        this.listener = listener;
    }

    public int getLoadState() {
        return loadState;
    }

    public int getState() {
        return loadState;
    }

    /** The chapter list as loaded (an empty list until it has loaded). */
    public OnlineChapterResult getCatalog() {
        return getChapterCache();
    }

    /** Loads the chapter list (useCache is not kept: the list always comes from the server). */
    public void load(boolean useCache) {
        // Every load starts from chapter 1 and uses the handler given to setHandler; without a
        // handler, only loadState and result change.
        request(handler, 1);
    }

    /** Loads the chapter list of a limited-time free book. */
    public void loadFree(boolean useCache) {
        // Sends the same request as load; nothing here differs for a free book.
        request(handler, 1);
    }

    public void loadChapterInfo(Handler h) {
        request(h, 1);
    }

    /** Asks for chapters after the last one known (the book's updates). */
    public void requestUpdate(Handler h) {
        // Example: a max chapter of 40 on the tag gives a request from 41, and request appends
        // that reply to the earlier list. With no tag the request starts at 1 and is a full load.
        int last = tag == null ? 0 : tag.getMaxChapterId();
        request(h, Math.max(1, last + 1));
    }

    /**
     * How the whole book may be had for download: -2 while the list is not loaded yet (a load is
     * started; the caller waits), 2 for a book sold by subscription (chapters are bought one by
     * one), 1 otherwise (the book is bought, or downloaded when it is bought already).
     */
    public int check() {
        // By state: 0 or 3 starts a load and returns -2; 1 returns -2 without a second request; 2
        // reads result. The reply reaches the stored handler as MSG_LOADED, after which calling
        // check again gives 1 or 2.
        if (loadState != 2) {
            if (loadState != 1) {
                request(handler, 1);
            }
            return -2;
        }
        return result != null && result.isSubscription() ? 2 : 1;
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
        // Also drops the stored handler, so a later load, loadFree or check sends no message;
        // loadChapterInfo and requestUpdate still message the handler they are given.
        cancel();
        handler = null;
    }

    /** Whether two lists differ in the chapter each names (id or name). */
    public static boolean isChapterChanged(OnlineChapter2 oldChapter, OnlineChapter2 newChapter) {
        if (oldChapter == null || newChapter == null) {
            // Both null gives false; exactly one null gives true.
            return oldChapter != newChapter;
        }
        // Only id and name count; price, key and red packet are not compared here.
        return oldChapter.getChapterId() != newChapter.getChapterId()
                || !oldChapter.getChapterName().equals(newChapter.getChapterName());
    }

    /**
     * A chapter of the book was shown: the list takes it, and the handler hears of it only when the
     * list knew it otherwise (name, red packet), so a chapter it already holds is not sent back.
     */
    public void onChapterLoaded(OnlineChapter2 chapter, Handler h) {
        OnlineChapterResult r = result;
        // chapter must not be null, since its id is read before any test.
        OnlineChapter2 known = r == null ? null : r.getChapter(chapter.getChapterId());
        // Nothing happens when no list is loaded, when the list lacks the id, or when the list
        // already holds this very object.
        if (known == null || known == chapter) {
            return;
        }
        // Example: the same id and name, but red packet 0 in the list and 5 in the new chapter,
        // counts as changed.
        boolean changed = isChapterChanged(known, chapter) || known.getRedPacketAmount() != chapter.getRedPacketAmount();
        // The new object takes the old one's index, so the list keeps its length and order.
        // indexOf matches by identity because equals is not overridden, and the swap happens even
        // when nothing changed.
        r.getChapters().set(r.getChapters().indexOf(known), chapter);
        if (changed && h != null) {
            h.sendMessage(Message.obtain(h, MSG_UPDATED, chapter));
        }
    }

    /** Asks the server what the book's chapters cost (the listener hears the list). */
    public void queryResourceStatus(ProtocolTaskListener listener) {
        // A separate task from chapter 1 that does not touch result, task or loadState, so it
        // never updates this loader and cancel cannot stop it.
        TaskScheduler.getInstance().addTask(new OnlineChapterTask(listener, String.valueOf(bookId), 1, 0));
    }

    private void request(final Handler h, final int from) {
        // Set before the task is queued, so a check in between sees a load running and does not
        // queue another.
        loadState = 1;
        OnlineChapterTask t = new OnlineChapterTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                // The listener is taken and cleared first, so it hears exactly one reply and must
                // be set again before the next load.
                ProtocolTaskListener l = listener;
                listener = null;
                if (l != null) {
                    l.onConnectionRecieveData(task, json, time);
                }
                OnlineChapterResult r = null;
                try {
                    // A reply that is not JSON, or whose code is not 0 (parse gives null), goes to
                    // the error path with no exception. The handler gets MSG_FAILED, and the
                    // listener, already handed the raw reply above, is not called again.
                    r = OnlineChapterResult.parse(new JSONObject(json));
                } catch (Exception e) {
                    r = null;
                }
                if (r == null) {
                    onConnectionError(task, null);
                    return;
                }
                OnlineChapterResult prev = result;
                if (from > 1 && prev != null) {
                    // On an update request the earlier chapters go in front. Example: 40 known
                    // chapters and a reply with 3 give a result of 43; with no earlier list the
                    // result holds only the 3.
                    r.getChapters().addAll(0, prev.getChapters());
                }
                // result is written before loadState becomes 2; since both are volatile, a reader
                // that sees state 2 also sees this result.
                result = r;
                loadState = 2;
                // The tag's counts change only when the total is positive; the free end time is
                // copied on every parsed reply.
                if (tag != null && r.getTotal() > 0) {
                    tag.setChapterCount(r.getTotal());
                    tag.setLastChapterId(r.getTotal());
                }
                if (tag != null) {
                    tag.setEndTime(r.getLimitFreeEndTime());
                }
                if (h != null) {
                    // obj is the merged result, the same object getResult now returns.
                    h.sendMessage(Message.obtain(h, MSG_LOADED, r));
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                ProtocolTaskListener l = listener;
                listener = null;
                // The listener hears of an error only when there is an exception; a parse failure
                // passes null.
                if (l != null && e != null) {
                    l.onConnectionError(task, e);
                }
                // State 3 makes the next check start a new load.
                loadState = 3;
                if (h != null) {
                    h.sendMessage(Message.obtain(h, MSG_FAILED));
                }
            }
        }, String.valueOf(bookId), from, 0);
        // Stored before queuing, so cancel can reach the task while its reply is still out.
        task = t;
        TaskScheduler.getInstance().addTask(t);
    }
}
