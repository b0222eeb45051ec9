/*
 * Builds paths of cached files per kind under the app's cache directory, making the kind's folder
 * on first use.
 */
package com.qq.reader.common.imageloader.cache.disk;

import com.qq.reader.ReaderApplication;

import java.io.File;

/**
 * Files of the app's disk cache, one folder per kind (3: share images), under the app's cache
 * directory.
 */
public class DiskCacheUtil {
    public static final int TYPE_SHARE = 3;

    /**
     * The cache file for the key (the folder is made when missing); suffix, when given, ends the
     * file name.
     */
    public static File getCacheFile(int type, String key, String suffix) {
        File dir = new File(ReaderApplication.getApplicationImp().getCacheDir(), "disk_cache_" + type);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Example: type 3, key abc and suffix .jpg give disk_cache_3/abc.jpg, while a null suffix
        // leaves the name as the key.
        return new File(dir, suffix == null ? key : key + suffix);
    }
}
