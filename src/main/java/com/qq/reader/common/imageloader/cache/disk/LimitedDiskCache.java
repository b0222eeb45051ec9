/*
 * Stores each key as one file in a single folder, writing through a temporary file and trimming
 * the folder after every successful save. Only save and clear are synchronized on the cache; get,
 * exists and remove read or delete the file directly.
 */
package com.qq.reader.common.imageloader.cache.disk;

import com.qq.reader.common.imageloader.cache.disk.factory.DiskCacheFactory;
import com.qq.reader.common.imageloader.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A folder of files named from their keys. A file is written under a temporary name and then
 * moved, so a reader never sees half a file; past its size or count limit the oldest files go.
 */
public class LimitedDiskCache implements DiskCache {
    private final File mDir;
    private final DiskCacheFactory.FileNameGenerator mNames;
    private final long mMaxSize;
    private final int mMaxCount;

    public LimitedDiskCache(File dir, DiskCacheFactory.FileNameGenerator names, long maxSize, int maxCount) {
        mDir = dir;
        mNames = names;
        mMaxSize = maxSize;
        mMaxCount = maxCount;
    }

    private File fileOf(String key) {
        return new File(mDir, mNames.generate(key));
    }

    @Override
    public File get(String key) {
        File file = fileOf(key);
        return file.exists() ? file : null;
    }

    @Override
    public boolean exists(String key) {
        return fileOf(key).exists();
    }

    @Override
    public synchronized boolean save(String key, InputStream is, StreamUtils.ImageLoadCallback callback)
            throws IOException {
        File file = fileOf(key);
        // The temporary file sits beside the target, so the rename stays within one folder.
        File tmp = new File(file.getPath() + ".tmp");
        boolean done;
        // The output is closed before the rename, so every written byte has reached the file when
        // its name changes.
        try (OutputStream os = new FileOutputStream(tmp)) {
            done = StreamUtils.copyStream(is, os, callback);
        }
        // A stopped copy or a failed rename deletes the temporary file and returns false, leaving
        // any earlier file for the key untouched.
        if (!done || !tmp.renameTo(file)) {
            tmp.delete();
            return false;
        }
        trim();
        return true;
    }

    @Override
    public boolean remove(String key) {
        return fileOf(key).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private void trim() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        // Sorts oldest modification time first, so the loop below deletes the least recently
        // written files.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        int count = files.length;
        // The loop stops before the last, newest file, so one file always survives even if it
        // alone exceeds maxSize. Example: with maxCount 3 and five files, the two oldest are
        // deleted.
        for (int i = 0; i < files.length - 1; i++) {
            // A limit of 0 or below switches that check off.
            boolean over = (mMaxSize > 0 && size > mMaxSize) || (mMaxCount > 0 && count > mMaxCount);
            if (!over) {
                break;
            }
            size -= files[i].length();
            count--;
            files[i].delete();
        }
    }
}
