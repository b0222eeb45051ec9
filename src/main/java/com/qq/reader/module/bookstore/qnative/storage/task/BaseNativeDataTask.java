/*
 * Loads one page and posts the result to a Handler. run tries the cache first. It falls through to
 * a network request unless the cached copy was delivered and the page is not expired. Both paths
 * end in deliver, which moves parsing onto the handler's thread. Changing or clearing the handler,
 * or cancelling the task, stops a pending delivery; this is checked once before posting and again
 * when the post runs.
 */
package com.qq.reader.module.bookstore.qnative.storage.task;

import android.os.Handler;
import android.os.Message;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.module.bookstore.qnative.NativePageManager;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Loads one native page: first from the disk cache (when asked and the page allows it), then from
 * the server unless the cached data is still fresh. The reply is parsed into the page on the main
 * thread (where the page's cards are shown, so a shown list never changes under its adapter), and
 * the page is then handed to the handler: {@link #MSG_FROM_NET}, {@link #MSG_FROM_CACHE} or
 * {@link #MSG_FAILED}.
 */
public class BaseNativeDataTask extends ReaderShortTask {
    /**
     * The "what" codes of the handler's messages; each message's obj is the page, failures
     * included.
     */
    public static final int MSG_FROM_NET = 500000;
    public static final int MSG_FROM_CACHE = 500001;
    public static final int MSG_FAILED = 500004;

    private static final String TAG = "BaseNativeDataTask";

    private final NativeBasePage mPage;
    /**
     * Volatile so that a handler set or cleared on one thread is seen by run and by the posted
     * runnable on another.
     */
    private volatile Handler mHandler;
    /**
     * False by default, so the cache is skipped unless setIsUseCache(true) is called before run.
     */
    private boolean mUseCache;

    public BaseNativeDataTask(NativeBasePage page) {
        mPage = page;
    }

    public void setIsUseCache(boolean useCache) {
        mUseCache = useCache;
    }

    /** The handler that hears the result; null detaches it. */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        super.run();
        final String url = mPage.getRequestUrl();
        // The checks run in order, so loadFromCache runs only when caching is asked for and
        // allowed. A delivered cache copy then ends the task only if the page is not expired. An
        // expired page gets the cached data first and the network reply after it, so the handler
        // can hear MSG_FROM_CACHE followed by MSG_FROM_NET.
        if (mUseCache && mPage.isCacheEnabled() && mPage.isPreloadable() && loadFromCache(url)
                && !mPage.isExpired()) {
            return;
        }
        // Pages that are not server pages end here, whether or not a cache copy was delivered.
        if (!mPage.isServerPage()) {
            return;
        }
        ReaderProtocolJSONTask request = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                deliver(json, null, url, MSG_FROM_NET);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                deliver(null, e, url, MSG_FAILED);
            }
        });
        request.setUrl(url);
        // Called directly on this task's thread rather than scheduled as a separate task.
        request.run();
    }

    private boolean loadFromCache(String url) {
        try {
            File file = NativePageManager.getInstance().getCachedImage(url);
            // No cache file for the URL means no cache, and the network path is tried.
            if (file == null || !file.exists()) {
                return false;
            }
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            deliver(json, null, url, MSG_FROM_CACHE);
            // True means the data was read and posted, not that it parsed; a later parse failure
            // of cached data is only logged.
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "bad cached page " + url + ": " + e);
            return false;
        }
    }

    /**
     * On the main thread: parses json into the page, lets the page take the server's reply
     * ({@link NativeBasePage#checkResponse}, which keeps it in the cache), tells the page
     * (onLoadSuccess / onLoadError) and then the handler. A failed load (error) or a bad reply
     * from the server comes as {@link #MSG_FAILED}; a bad cached one only goes to the log.
     */
    private void deliver(final String json, final Exception error, final String url, final int what) {
        // Read once, so the check below and the post use the same handler.
        final Handler handler = mHandler;
        // Nothing is posted when no handler is set or the task was cancelled.
        if (handler == null || isCancelled()) {
            return;
        }
        // Captured on this thread and passed to onLoadSuccess or onLoadError.
        final long time = getTaskExecTime();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the handler's thread: if the handler was replaced or cleared,
                // or the task cancelled, after the post, the result is dropped without touching
                // the page.
                if (handler != mHandler || isCancelled()) {
                    return;
                }
                Exception failure = error;
                if (failure == null) {
                    try {
                        // Locks the page while loadPageData fills it, so other code that
                        // synchronizes on the page never sees it half-filled.
                        synchronized (mPage) {
                            mPage.loadPageData(json);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "bad page data from " + url + ": " + e);
                        failure = e;
                    }
                }
                // Connection errors and parse failures take the same path from here.
                if (failure != null) {
                    if (what != MSG_FROM_CACHE) {
                        mPage.onLoadError(false, failure, time);
                        handler.dispatchMessage(Message.obtain(handler, MSG_FAILED, mPage));
                    }
                    return;
                }
                if (what == MSG_FROM_NET) {
                    // Only network replies go through checkResponse; cached data is never passed
                    // back to it.
                    mPage.checkResponse(mPage.getJsonData());
                }
                mPage.onLoadSuccess(what == MSG_FROM_CACHE, time);
                // dispatchMessage runs the handler at once, on the thread it is already on,
                // instead of queuing a second message.
                handler.dispatchMessage(Message.obtain(handler, what, mPage));
            }
        });
    }
}
