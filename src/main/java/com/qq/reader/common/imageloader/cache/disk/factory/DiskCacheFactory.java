/*
 * Supplies the MD5-based file namer and builds a LimitedDiskCache in a folder it makes sure
 * exists.
 */
package com.qq.reader.common.imageloader.cache.disk.factory;

import android.content.Context;

import com.qq.reader.common.imageloader.cache.disk.DiskCache;
import com.qq.reader.common.imageloader.cache.disk.LimitedDiskCache;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Makes disk caches and the names their files get. */
public final class DiskCacheFactory {
    private DiskCacheFactory() {
    }

    /** Turns a key (a URL) into a file name. */
    public interface FileNameGenerator {
        String generate(String key);
    }

    /** File names from the MD5 of the key. */
    public static FileNameGenerator createFileNameGenerator() {
        return new FileNameGenerator() {
            @Override
            public String generate(String key) {
                try {
                    byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
                    // Signum 1 reads the digest as a positive number, so the base-36 text has no
                    // minus sign and the same key always gives the same name.
                    return new BigInteger(1, md5).toString(36);
                } catch (NoSuchAlgorithmException e) {
                    // Without MD5, the key's hashCode is used; it can be negative, and a 32-bit
                    // hash collides more often than the digest.
                    return String.valueOf(key.hashCode());
                }
            }
        };
    }

    /**
     * A cache in dir (the app's cache folder when null) that drops its oldest files once it holds
     * more than maxSize bytes (0: no limit) or maxCount files (0: no limit).
     */
    public static DiskCache createDiskCache(Context context, FileNameGenerator nameGenerator,
                                            long maxSize, int maxCount, String dir) throws IOException {
        // context is used only when dir is null, in which case the folder is native under the
        // app's cache directory.
        File folder = dir != null ? new File(dir) : new File(context.getCacheDir(), "native");
        // An existing folder is reused; a folder that cannot be made stops creation with an
        // IOException.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        return new LimitedDiskCache(folder, nameGenerator, maxSize, maxCount);
    }
}
