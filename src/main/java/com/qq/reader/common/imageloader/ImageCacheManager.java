package com.qq.reader.common.imageloader;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;

/** Drops cached images whose picture has changed on the server (a new book cover). */
public class ImageCacheManager {
    private final Context context;

    private ImageCacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageCacheManager getInstance(Context context) {
        return new ImageCacheManager(context);
    }

    /**
     * Glide 3 keys its caches by request and can't drop one url, so the memory cache is cleared
     * (on the main thread, as Glide asks) and the disk cache on the task scheduler's worker, and the
     * url loads again on its next display.
     */
    public void removeCache(String url) {
        if (url == null || Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        Glide.get(context).clearMemory();
        TaskScheduler.getInstance().submit(new ReaderShortTask() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        });
    }
}
