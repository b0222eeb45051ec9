/*
 * Lazily created singleton that queues data-loading tasks for native pages and keeps a disk cache
 * of their images. loadPage and loadPageWithPriority ask the page's loader for a task, attach the
 * cache flag and result handler, and hand it to ReaderTaskHandler. A page of type 1002 whose
 * isLoggedIn is false is not loaded, and the caller learns this from a true result. The three
 * cache methods rewrite recmybooklist keys the same way so that a saved entry is found again on
 * lookup. release drops the singleton, so the next getInstance builds a new manager and cache.
 */
package com.qq.reader.module.bookstore.qnative;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.account.ReleasableManager;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.imageloader.cache.disk.DiskCache;
import com.qq.reader.common.imageloader.cache.disk.factory.DiskCacheFactory;
import com.qq.reader.common.imageloader.utils.StreamUtils;
import com.qq.reader.common.readertask.ReaderTaskHandler;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class NativePageManager extends ReleasableManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile NativePageManager instance = null;
    /**
     * Stays null if creating the cache threw an IOException; the lookup methods check for that.
     */
    private DiskCache imageCache;

    private NativePageManager() {
        initImageCache();
    }

    public static NativePageManager getInstance() {
        if (instance == null) {
            synchronized (NativePageManager.class) {
                if (instance == null) {
                    instance = new NativePageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the load was skipped for a missing login; a null page or a queued
     * task both give false.
     */
    public boolean loadPage(Context context, NativeBasePage m, Handler h,
                            boolean isNeedCache) {
        boolean isIgnoreLogin = false;
        if (m != null) {
            if (m.getPageType() == 1002
                    && !m.isLoggedIn()) {
                isIgnoreLogin = true;
            } else {
                BaseNativeDataTask task = m.getPageLoader().createDataTask();
                task.setIsUseCache(isNeedCache);
                task.setHandler(h);
                ReaderTaskHandler.getInstance().addTask(task);
            }
        }
        return isIgnoreLogin;
    }

    /** The same as {@link #loadPage}. */
    public boolean requestPage(Context context, NativeBasePage m, Handler h, boolean isNeedCache) {
        return loadPage(context, m, h, isNeedCache);
    }

    public boolean loadPageWithPriority(Context context, NativeBasePage m, Handler h,
                                        boolean isNeedCache, int priority) {
        boolean isignoreLogin = false;
        if (m != null) {
            if (m.getPageType() == 1002
                    && !m.isLoggedIn()) {
                isignoreLogin = true;
            } else {
                // Each call creates a new task; the handler set here receives its results.
                BaseNativeDataTask task = m.getPageLoader().createDataTask();
                task.setIsUseCache(isNeedCache);
                task.setHandler(h);
                task.setPriority(priority);
                ReaderTaskHandler.getInstance().addTask(task);
            }
        }
        return isignoreLogin;
    }


    /**
     * Only clears the handler of the page's current task, so its results are no longer delivered.
     */
    public void cancelPageTask(NativeBasePage m) {
        if (m != null) {
            BaseNativeDataTask task = m.getDataTask();
            if (task != null) {
                task.setHandler(null);
            }
        }
    }

    private void initImageCache() {
        File dir = new File(AppConstants.NATIVE_CACHE_PATH);
        try {
            // The size limit is 50 × 1024 × 1024 = 52,428,800 bytes.
            imageCache = DiskCacheFactory.createDiskCache(ReaderApplication.getApplicationImp(), DiskCacheFactory.createFileNameGenerator(), 50 * 1024 * 1024, 0, dir.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void cacheImage(String key, ByteArrayInputStream is, StreamUtils.ImageLoadCallback callback) {
        try {
            // common/recmybooklist 接口地址中带有生成的推荐bids，这种情况下去除bids作为缓存key
            if (!TextUtils.isEmpty(key) && key.contains("common/recmybooklist?")) {
                key = stripBidParam(key);
            }
            imageCache.save(key, is, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getCachedImage(String key) {
        if (!TextUtils.isEmpty(key) && key.contains("common/recmybooklist?")) {
            key = stripBidParam(key);
        }
        if (imageCache == null) {
            return null;
        }
        return imageCache.get(key);
    }

    /**
     * Removes the last "&"-separated parameter containing "bids=", leaving its separators; for
     * example, "common/recmybooklist?a=1&bids=7,8&c=2" becomes "common/recmybooklist?a=1&&c=2".
     * String.replace removes every occurrence of that text, and a key without such a parameter
     * comes back unchanged.
     */
    private String stripBidParam(String key) {
        String[] params = key.split("&");
        String bids = null;
        for (int i = 0; i < params.length; i++) {
            if (!TextUtils.isEmpty(params[i]) && params[i].contains("bids=")) {
                bids = params[i];
            }
        }
        if (!TextUtils.isEmpty(bids)) {
            return key.replace(bids, "");
        }
        return key;
    }

    public boolean hasCachedImage(String key) {
        if (!TextUtils.isEmpty(key) && key.contains("common/recmybooklist?")) {
            key = stripBidParam(key);
        }
        if (imageCache == null) {
            return false;
        }
        // Uses the same key rewriting as cacheImage, so the existence check matches saved entries.
        return imageCache.exists(key);
    }

    @Override
    public void release() {
        // Locks the same class monitor as getInstance, so a reset cannot interleave with creating
        // a new instance.
        synchronized (NativePageManager.class) {
            instance = null;
        }
    }
}
