/*
 * The class has two roles. Per-reader instances hold a book's chapter marks for mapping places and
 * track one progress request at a time, while the per-application instance from getInstance queues
 * and sends cloud actions. Call setChapterMarks before mapping places in local books; without
 * marks every place maps to chapter 1. syncProgress records its request in syncTask, and the reply
 * or error clears it through finish, unless start or a newer syncProgress replaced it in the
 * meantime. Cached actions that fail to send wait in actionCache until the next non-direct
 * addAction sends them again.
 */
package com.qq.reader.cservice.cloud;

import android.content.Context;
import android.os.Handler;

import com.qq.reader.framework.mark.Mark;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.model.IBook;

/**
 * The reader's side of the cloud sync of a book: maps places between the book's byte offsets and
 * (chapter, offset in chapter) pairs, as the cloud keeps them, through the book's table of
 * contents (chapter ids count from 1), and keeps the running sync task.
 */
public class CloudSyncHelper {
    private final Context context;
    private final Handler handler;
    private final int type;
    /**
     * The chapter starts of a local book; mark i begins chapter i+1, and the scan in
     * getChapterOffsets relies on ascending start points.
     */
    private Mark[] chapterMarks;
    /**
     * The progress request in flight; guarded by this object's lock, and cleared by finish or
     * start.
     */
    private com.qq.reader.common.readertask.ordinal.ReaderProtocolTask syncTask;

    public CloudSyncHelper(Context context, Handler handler, int type) {
        this.context = context;
        this.handler = handler;
        this.type = type;
    }

    /** The sync task running now, null when none runs. */
    public synchronized com.qq.reader.common.readertask.ordinal.ReaderProtocolTask getSyncTask() {
        return syncTask;
    }

    /** Starts a sync round: a request still running from before is forgotten. */
    public synchronized void start() {
        // After this, finish for the earlier request no longer matches and leaves the field alone.
        syncTask = null;
    }

    public synchronized void setChapterMarks(Mark[] marks) {
        this.chapterMarks = marks;
    }

    /** The annotations come with the chapter notes (NoteManager); the place to show them is the page's. */
    public void loadAnnotations(BookCore core, IBook book, Object obj) {
        // Nothing happens until setChapterMarks has given marks; core and obj are not read.
        if (book != null && chapterMarks != null) {
            book.setChapterMarks(chapterMarks);
        }
    }

    /** Keeps the book's table of contents with the book, so notes saved now map to chapters. */
    public void saveAnnotations(BookCore core, IBook book, Object obj) {
        loadAnnotations(core, book, obj);
    }

    /**
     * {chapter id, offset in the chapter} of a place. For a local book startOff is a byte offset
     * mapped through the contents; for a book read by chapters it is the offset in the chapter
     * read now. isBook: startOff counts from the start of the whole book (always so for local books).
     */
    public synchronized int[] getChapterOffsets(BookCore core, IBook book, long startOff, boolean isBook) {
        // For chapter-read books the offsets are already per chapter, so only the chapter is
        // chosen: the reader's current location if its chapter is positive, else the book's
        // current index, at least 1.
        if (book != null && book.getMulitFile() != null) {
            Location l = core == null ? null : core.getCurrentLocation();
            int chapter = l != null && l.getChapterIndex() > 0 ? l.getChapterIndex() : Math.max(1, book.getCurIndex());
            return new int[]{chapter, (int) startOff};
        }
        Mark[] marks = chapterMarks;
        // With no table of contents the whole book is chapter 1 and the offset passes through
        // unchanged.
        if (marks == null || marks.length == 0) {
            return new int[]{1, (int) startOff};
        }
        int index = 0;
        // Advances to the last mark that starts at or before startOff. Example: starts 0, 1000,
        // 2500 with startOff 1800 give index 1, so the result is {2, 800}.
        while (index + 1 < marks.length && marks[index + 1].getStartPoint() <= startOff) {
            index++;
        }
        // A place before the first mark's start clamps to offset 0 of chapter 1, e.g. a first
        // start of 100 and startOff 50 give {1, 0}.
        return new int[]{index + 1, (int) Math.max(0, startOff - marks[index].getStartPoint())};
    }

    /** The book offset of a place given as (chapter id, offset in the chapter); the inverse of getChapterOffsets. */
    public synchronized long getPageOffset(BookCore core, IBook book, int chapterId, int offset) {
        Mark[] marks = chapterMarks;
        // && binds tighter than ||, so chapter-read books and books without marks return the
        // offset as it is.
        if (book != null && book.getMulitFile() != null || marks == null || marks.length == 0) {
            return offset;
        }
        // Chapter ids out of range clamp to the first or last chapter: with 3 marks, chapter 5
        // uses index 2 and chapter 0 uses index 0. Chapter 2, offset 800 over starts 0, 1000, 2500
        // gives 1800, undoing the example in getChapterOffsets; a negative offset counts as 0.
        int index = Math.max(0, Math.min(marks.length - 1, chapterId - 1));
        return marks[index].getStartPoint() + Math.max(0, offset);
    }

    /** Message to the handler with a {@link CloudReadProgress} that differs from the place read here. */
    public static final int MSG_CLOUD_PROGRESS = 2000;
    /**
     * syncProgress appends the bid query parameter to this.
     */
    public static final String CLOUD_PROGRESS_URL = com.qq.reader.appconfig.AppConfig2.BASE_URL + "cloud/progress?";

    /**
     * Asks the cloud where the book of the mark (local book with a net id) or tag (server book)
     * was read last; when that is another place than this one, the handler gets it as
     * {@link #MSG_CLOUD_PROGRESS}.
     */
    public synchronized void syncProgress(Object markOrTag) {
        final long bookId;
        final int chapter;
        final long offset;
        // A tag whose book id is not a number ends the call without sending a request.
        if (markOrTag instanceof com.qq.reader.cservice.onlineread.OnlineTag) {
            com.qq.reader.cservice.onlineread.OnlineTag tag = (com.qq.reader.cservice.onlineread.OnlineTag) markOrTag;
            try {
                bookId = Long.parseLong(tag.getBookId());
            } catch (NumberFormatException e) {
                return;
            }
            chapter = tag.getCurChapterId();
            offset = tag.getChapterOffset();
        } else if (markOrTag instanceof Mark && ((Mark) markOrTag).getBookId() > 0) {
            Mark mark = (Mark) markOrTag;
            bookId = mark.getBookId();
            // book is null here, so the mark's start point maps through chapterMarks; without
            // marks the result is {1, startPoint}.
            int[] place = getChapterOffsets(null, null, mark.getStartPoint(), true);
            chapter = place[0];
            offset = place[1];
        } else {
            // A mark without a positive book id, and any other object, sends nothing.
            return;
        }
        final com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask task =
                new com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask(
                        new com.qq.reader.common.readertask.ordinal.ProtocolTaskListener() {
                            @Override
                            public void onConnectionRecieveData(
                                    com.qq.reader.common.readertask.ordinal.ReaderProtocolTask t, String json, long time) {
                                // The request is cleared before parsing, so a reply that is not
                                // JSON still ends the tracked request.
                                finish(t);
                                org.json.JSONObject o;
                                try {
                                    o = new org.json.JSONObject(json);
                                } catch (org.json.JSONException e) {
                                    return;
                                }
                                int cloudChapter = o.optInt("chapterId", -1);
                                int cloudOffset = o.optInt("offset", 0);
                                // The handler hears only a successful reply that names a positive
                                // chapter and differs in chapter or offset from the local place.
                                // The helper from getInstance has a null handler, so it never
                                // posts.
                                if (o.optInt("code", -1) == 0 && cloudChapter > 0
                                        && (cloudChapter != chapter || cloudOffset != offset) && handler != null) {
                                    handler.obtainMessage(MSG_CLOUD_PROGRESS,
                                            new CloudReadProgress(bookId, cloudChapter, cloudOffset)).sendToTarget();
                                }
                            }

                            @Override
                            public void onConnectionError(
                                    com.qq.reader.common.readertask.ordinal.ReaderProtocolTask t, Exception e) {
                                finish(t);
                            }
                        });
        task.setUrl(CLOUD_PROGRESS_URL + "bid=" + bookId);
        // This replaces any request still recorded; the older request's finish then no longer
        // matches.
        syncTask = task;
        com.qq.reader.common.readertask.TaskScheduler.getInstance().addTask(task);
    }

    private synchronized void finish(Object task) {
        // An identity check: only the request still recorded may clear the field.
        if (syncTask == task) {
            syncTask = null;
        }
    }

    /** Where a cloud action goes: this plus the action's name. */
    public static final String CLOUD_ACTION_URL = com.qq.reader.appconfig.AppConfig2.BASE_URL + "cloud/";

    private static CloudSyncHelper shared;
    /** Actions (with their listeners) whose sending failed: they go again with the next cached one. */
    private final java.util.List<Object[]> actionCache = new java.util.ArrayList<>();

    /** The app's helper for the cloud actions on the user's books (one per application). */
    public static synchronized CloudSyncHelper getInstance(Context context) {
        // The helper keeps the application context, not the context passed in; it has no handler
        // and type 0.
        Context app = context.getApplicationContext();
        // A call that brings a different application context replaces the helper, and the new
        // helper starts with an empty action cache.
        if (shared == null || shared.context != app) {
            shared = new CloudSyncHelper(app, null, 0);
        }
        return shared;
    }

    /**
     * Sends a cloud action. direct: it is sent once and its listener hears cache false (a network
     * error as {@link CloudActionResult#RESULT_FAILED}); otherwise it joins the action cache, which
     * is sent in order: an action leaves it once the cloud answered (its listener hears cache
     * true) and stays in it for the next round when it could not be sent.
     */
    public void addAction(com.qq.reader.cservice.cloud.action.CloudAction action, boolean direct,
            CloudActionListener listener) {
        if (direct) {
            sendAction(action, listener, false);
            return;
        }
        java.util.List<Object[]> round;
        synchronized (actionCache) {
            actionCache.add(new Object[]{action, listener});
            // Takes the whole queue under the lock and empties it, so the sends below run without
            // holding the lock and a failed send can add its action back meanwhile. Example: A
            // failed earlier; adding B schedules A, then B.
            round = new java.util.ArrayList<>(actionCache);
            actionCache.clear();
        }
        for (Object[] pending : round) {
            // Each action is sent with cache true, so a network failure puts it back in the queue
            // instead of telling its listener.
            sendAction((com.qq.reader.cservice.cloud.action.CloudAction) pending[0], (CloudActionListener) pending[1], true);
        }
    }

    private void sendAction(final com.qq.reader.cservice.cloud.action.CloudAction action,
            final CloudActionListener listener, final boolean cache) {
        com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask task =
                new com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask(
                        new com.qq.reader.common.readertask.ordinal.ProtocolTaskListener() {
                            @Override
                            public void onConnectionRecieveData(
                                    com.qq.reader.common.readertask.ordinal.ReaderProtocolTask t, String json, long time) {
                                int code;
                                try {
                                    // A missing code, or a body that is not JSON, reads as -1 and
                                    // yields RESULT_FAILED; the action still counts as answered
                                    // and is not queued again.
                                    code = new org.json.JSONObject(json).optInt("code", -1);
                                } catch (org.json.JSONException e) {
                                    code = -1;
                                }
                                if (listener != null) {
                                    listener.onActionResult(new CloudActionResult(action.getActionName(),
                                            code == 0 ? CloudActionResult.RESULT_OK : CloudActionResult.RESULT_FAILED), cache);
                                }
                            }

                            @Override
                            public void onConnectionError(
                                    com.qq.reader.common.readertask.ordinal.ReaderProtocolTask t, Exception e) {
                                // Cached actions go back to the queue without telling their
                                // listener; only direct actions report the error.
                                if (cache) {
                                    synchronized (actionCache) {
                                        actionCache.add(new Object[]{action, listener});
                                    }
                                } else if (listener != null) {
                                    listener.onActionResult(new CloudActionResult(action.getActionName(),
                                            CloudActionResult.RESULT_FAILED), false);
                                }
                            }
                        }) {
                    @Override
                    public String getRequestMethod() {
                        // The action's JSON goes as the POST body, and every action requires
                        // login.
                        return "POST";
                    }

                    @Override
                    protected String getRequestContent() {
                        return action.getRequest();
                    }

                    @Override
                    public boolean isNeedLogin() {
                        return true;
                    }
                };
        task.setUrl(CLOUD_ACTION_URL + action.getActionName());
        com.qq.reader.common.readertask.TaskScheduler.getInstance().addTask(task);
    }
}
