/*
 * Adds a book to the shelf by id along two paths. If MarkDao already holds a mark for the id,
 * success is reported at once. Otherwise a protocol task fetches the book's intro, and a response
 * with code 0 becomes a LocalMark saved through MarkDao. Every outcome goes through report, which
 * posts the callback to the main thread and does nothing when the callback is null. addById is the
 * page's entry and never passes a callback.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;

import org.json.JSONObject;

/**
 * Puts an online book on the shelf by its id (also for web pages, as "JSAddToShelf"): the book's
 * facts come from the server (book/intro), and the shelf keeps it under its id.
 */
public class JSAddToBookShelf {
    public interface AddToShelfCallback {
        void onSuccess();

        void onFailed();
    }

    private final Activity mActivity;
    /**
     * Bound to the main looper, so report delivers callbacks there whatever thread the task
     * listener runs on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public JSAddToBookShelf(Activity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void addById(String bookId, String showToast) {
        addByIdWithCallBack(bookId, showToast, null);
    }

    /** Adds the book; the callback hears on the main thread whether it is on the shelf. */
    public void addByIdWithCallBack(final String bookId, String showToast, final AddToShelfCallback callback) {
        if (MarkDao.getInstance().getMarkByBookId(bookId) != null) {
            report(callback, true);
            return;
        }
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                boolean ok = false;
                try {
                    JSONObject book = new JSONObject(json);
                    // A missing "code" reads as -1 and counts as failure.
                    if (book.optInt("code", -1) == 0) {
                        Mark mark = new LocalMark(book.optString("title"), bookId, 0, Mark.TYPE_LOCAL, false);
                        // The default is computed before optLong runs, so a bookId that isn't a
                        // number throws even when the response has "bid", and the catch reports
                        // failure; "123" with no "bid" gives 123.
                        mark.setBookId(book.optLong("bid", Long.parseLong(bookId)));
                        mark.setAuthor(book.optString("author"));
                        mark.setLastReadTime(System.currentTimeMillis());
                        // ok follows saveMark's result, so a failed save reports onFailed.
                        ok = MarkDao.getInstance().saveMark(mark, true);
                    }
                } catch (Exception e) {
                    ok = false;
                }
                report(callback, ok);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                report(callback, false);
            }
        });
        // The task is only set up here; TaskScheduler runs it, and one of the two listener methods
        // reports back.
        task.setUrl(AppConfig2.BASE_URL + "book/intro?bid=" + bookId);
        TaskScheduler.getInstance().addTask(task);
    }

    /** Adds an audio book (the shelf keeps it by its id like any book). */
    public void addAudioBookByIdWithCallBack(String bookId, AddToShelfCallback callback) {
        addByIdWithCallBack(bookId, "true", callback);
    }

    private void report(final AddToShelfCallback callback, final boolean ok) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }
        });
    }
}
