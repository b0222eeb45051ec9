/*
 * Fetches one chapter at a time for the reader and stores it under the app's files folder.
 * getChapterFile first turns a mark into a chapter id and records it as the tag's chapter asked
 * for (chapterNum); loadCurrent then requests exactly that chapter. On success, onReply writes the
 * chapter's file and moves the tag's current chapter forward. The request in flight is kept in
 * running, so release can cancel it. release also drops the callback, so later replies reach no
 * one.
 */
package com.qq.reader.cservice.onlineread;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Reads a server book chapter by chapter for the reader. Each chapter's text is kept in its own
 * file under the app's files ("online/&lt;book&gt;/&lt;chapter&gt;.txt"); {@link #getChapterFile(int)} names
 * the file of the chapter asked for, {@link #loadCurrent()} fetches that chapter from the server
 * and tells the callback how it went:
 * <ul>
 * <li>{@link OnlineReadCallback#onChapterDownloading}: the chapter's file is ready (the tag now
 * stands on it);</li>
 * <li>{@link OnlineReadCallback#onChapterLoaded}: the chapter must be bought (the pay page);</li>
 * <li>{@link OnlineReadCallback#onChapterFailed}: there is no such chapter (the result's chapter
 * index carries the code, -11);</li>
 * <li>{@link OnlineReadCallback#onChapterDownloaded}: it failed (code -1: login needed).</li>
 * </ul>
 * A tag that is buying ({@link OnlineTag#isBuying()}) pays for a locked chapter on the way.
 */
public class OnlineReadService {
    /** Marks for {@link #getChapterFile(int)}: the current, previous and next chapter. */
    public static final int CURRENT = -12;
    /**
     * The marks are negative so they cannot be mistaken for chapter ids, which count from 1; any
     * other value below 1 reaches the range check and yields null.
     */
    public static final int PREVIOUS = -11;
    public static final int NEXT = -10;

    private Context context;
    private OnlineTag tag;
    private OnlineTag pendingTag;
    private OnlineReadCallback callback;
    private OnlineReadListener listener;
    /**
     * Set on the caller's thread when a request is scheduled and cleared on the reply thread; it
     * is volatile, so release sees the latest value.
     */
    private volatile OnlineChapterDownloadTask running;

    public OnlineReadService() {
    }

    public OnlineReadService(Context context, OnlineTag tag) {
        // Only the application context is kept, so the service does not hold on to a screen; a
        // null context stays null.
        this.context = context == null ? null : context.getApplicationContext();
        this.tag = tag;
    }

    public OnlineTag getOnlineTag() {
        return tag;
    }

    public void setOnlineTag(OnlineTag tag) {
        this.tag = tag;
    }

    /** The tag the service reads for. */
    public OnlineTag getCurTag() {
        return tag;
    }

    public OnlineReadService getOnlineBook() {
        return this;
    }

    public String getBookId() {
        return tag == null ? null : tag.getBookId();
    }

    /** Takes the given tag's place in the book (chapter and offset) for the next read. */
    public void resetTag(OnlineTag other) {
        // When there is no tag yet, the other tag is taken as it is; a null or identical tag
        // changes nothing.
        if (tag == null || other == null || tag == other) {
            tag = tag == null ? other : tag;
            return;
        }
        // The existing tag object is updated field by field instead of being replaced, so code
        // that holds it sees the new place.
        tag.setCurChapterId(other.getCurChapterId());
        tag.setChapterNumber(other.getChapterNum());
        tag.setOffset(other.getOffset());
        tag.setChapterOffset(other.getChapterOffset());
    }

    public void setPendingTag(OnlineTag pendingTag) {
        this.pendingTag = pendingTag;
    }

    public void setCallback(OnlineReadCallback callback) {
        this.callback = callback;
    }

    public void setListener(OnlineReadListener listener) {
        this.listener = listener;
    }

    /**
     * The file of the chapter asked for: {@link #CURRENT}, {@link #PREVIOUS}, {@link #NEXT} or a
     * chapter id. The tag takes it as its chapter asked for. Null when there is no such chapter
     * (before the first, or after the last one known).
     */
    public File getChapterFile(int mark) {
        if (tag == null) {
            return null;
        }
        int chapter;
        if (mark == CURRENT) {
            chapter = tag.getCurChapterId();
        } else if (mark == PREVIOUS) {
            chapter = tag.getCurChapterId() - 1;
        } else if (mark == NEXT) {
            chapter = tag.getCurChapterId() + 1;
        } else {
            chapter = mark;
        }
        // The last chapter comes from getMaxChapterId; 0 means it is not known yet, and then only
        // the lower bound is checked.
        int last = tag.getMaxChapterId();
        // For example, with curChapterId 5 and the last chapter 5: PREVIOUS gives chapter 4, a
        // file path and chapterNum 4; NEXT gives 6, which is past the end, so the result is null
        // and chapterNum is left unchanged.
        if (chapter < 1 || (last > 0 && chapter > last)) {
            return null;
        }
        // This side effect is what loadCurrent reads, so getChapterFile must be called before
        // loadCurrent for the wanted chapter to be fetched.
        tag.setChapterNumber(chapter);
        return new File(getChapterPath(tag.getBookId(), chapter));
    }

    /** Fetches the chapter asked for (the tag's chapter number) and tells the callback. */
    public void loadCurrent() {
        if (tag == null) {
            return;
        }
        final OnlineTag forTag = tag;
        // A chapterNum of 0 or below is raised to 1, so a fresh or unset tag fetches the first
        // chapter.
        final int chapter = Math.max(1, forTag.getChapterNum());
        // The listener needs the task that contains it, to hand it to the callback, but the task
        // does not exist yet while the listener is being built; the one-slot array is filled right
        // after construction.
        final OnlineChapterDownloadTask[] self = new OnlineChapterDownloadTask[1];
        self[0] = new OnlineChapterDownloadTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                try {
                    onReply(forTag, chapter, new JSONObject(json), self[0]);
                } catch (Exception e) {
                    // Any failure while handling the reply, such as bad JSON or a file that cannot
                    // be written, is turned into the same -100 result as a connection error.
                    onConnectionError(task, e);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                // Clearing running first means release, when called later, does not try to cancel
                // a request that has already finished.
                running = null;
                ReadOnline.ReadOnlineResult result = new ReadOnline.ReadOnlineResult();
                result.setCode(-100);
                result.setChapterIndex(chapter);
                result.setMessage("获取章节失败");
                if (callback != null) {
                    callback.onChapterDownloaded(forTag, result, self[0]);
                }
            }
        }, forTag.getBookId(), chapter, forTag.isBuying());
        // running is set before the task is scheduled, so a release that comes right after can
        // still cancel it.
        running = self[0];
        TaskScheduler.getInstance().addTask(self[0]);
    }

    private void onReply(OnlineTag forTag, int chapter, JSONObject reply, OnlineChapterDownloadTask task)
            throws IOException, org.json.JSONException {
        running = null;
        ReadOnline.ReadOnlineResult result = ReadOnline.ReadOnlineResult.parse(reply);
        // The chapter asked for is stored in the result first; the -11 and -3 branches below
        // overwrite it with the code.
        result.setChapterIndex(chapter);
        int total = reply.optInt("total");
        // The chapter count and the last chapter id are updated from any reply that carries a
        // positive total, even if the chapter itself failed. This happens before the callback
        // check, so it also happens after release.
        if (total > 0) {
            forTag.setChapterCount(total);
            forTag.setLastChapterId(total);
        }
        if (callback == null) {
            return;
        }
        // Code 0 is success, -2 means the chapter must be bought, -11 and -3 mean there is no such
        // chapter, and any other code goes to onChapterDownloaded.
        switch (result.getCode()) {
            case 0: {
                File file = new File(getChapterPath(forTag.getBookId(), chapter));
                // The chapter file holds the title, a newline and the content; an earlier file of
                // the same chapter is replaced.
                write(file, reply.optString("title") + "\n" + reply.optString("content"));
                // The author's words after the chapter are kept beside its file (see IBook.getAuthorWords).
                File words = new File(file.getPath() + ".words");
                // When the reply has no author's words, a words file left from an earlier fetch of
                // this chapter is removed, so it is not shown with the new text.
                if (reply.optString("authorWords").isEmpty()) {
                    words.delete();
                } else {
                    write(words, new JSONObject().put("authorId", reply.optString("authorId"))
                            .put("author", reply.optString("author")).put("words", reply.optString("authorWords")).toString());
                }
                // The tag's current chapter moves only on success, so an unbought or missing
                // chapter leaves the reader where it was.
                forTag.setCurChapterId(chapter);
                forTag.setChapterName(reply.optString("title"));
                forTag.setFinishState(reply.optInt("finished"));
                // The new file is announced before onChapterDownloading, so the callback knows
                // about the file by the time it is told the chapter is ready.
                callback.onFileListChanged(Collections.singletonList(
                        new ReadOnline.ReadOnlineFile(chapter, file.getPath())));
                callback.onChapterDownloading(forTag, task);
                break;
            }
            case -2:
                callback.onChapterLoaded(forTag, result);
                break;
            case -11:
            case -3:
                // For example, a reply with code -3 reaches onChapterFailed with chapter index -3,
                // not the chapter that was asked for.
                result.setChapterIndex(result.getCode());
                callback.onChapterFailed(forTag, result);
                break;
            default:
                callback.onChapterDownloaded(forTag, result, task);
                break;
        }
    }

    private static void write(File file, String text) throws IOException {
        File dir = file.getParentFile();
        // write creates missing parent folders and fails with IOException if it cannot; the caller
        // turns that into the -100 error.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Stops hearing the chapter being fetched. */
    public void release() {
        // The field is read once into a local, so the reply thread clearing it in between cannot
        // cause a null dereference here.
        OnlineChapterDownloadTask task = running;
        if (task != null) {
            task.cancel();
        }
        // With the callback gone, a reply that still arrives only updates the tag's counts and is
        // then dropped.
        callback = null;
        listener = null;
    }

    /** The local file of the tag's current chapter. */
    public static String getLocalPath(Context context, OnlineTag tag) {
        // The path is built from the tag's current chapter (curChapterId), not from the chapter
        // asked for, and has the same form as getChapterPath.
        return chapterDir(context, tag.getBookId()) + File.separator + tag.getChapterIndex() + ".txt";
    }

    /** The local file of a chapter of a book. */
    public static String getChapterPath(String bookId, int chapterId) {
        // The application instance serves as the context here, so a path can be built without a
        // service or context at hand.
        return chapterDir(ReaderApplication.getApplicationImp(), bookId) + File.separator + chapterId + ".txt";
    }

    /** Drops the chapters of the tag's book fetched before (none for a null tag). */
    public static void deleteCache(Context context, OnlineTag tag) {
        if (tag != null) {
            // The whole folder of the book's chapters is passed to FileUtils.deleteFile, so the
            // author's words files go with the chapters.
            com.qq.reader.common.utils.FileUtils.deleteFile(new File(chapterDir(context, tag.getBookId())));
        }
    }

    private static String chapterDir(Context context, String bookId) {
        // Builds files/online/<bookId>; each book has one folder, and every chapter file and words
        // file of that book is kept in it.
        return new File(new File(context.getFilesDir(), "online"), String.valueOf(bookId)).getPath();
    }
}
