/*
 * A key-to-file store. LimitedDiskCache implements it, writing each key's file under a name made
 * from the key; callers test with exists or get before reading the file.
 */
package com.qq.reader.common.imageloader.cache.disk;

import com.qq.reader.common.imageloader.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.File;

/** Files kept on disk under a key (a URL). */
public interface DiskCache {
    /** The file of the key, or null when it isn't kept. */
    File get(String key);

    boolean exists(String key);

    /** Keeps the stream's bytes under the key; false when the callback stopped it. */
    boolean save(String key, InputStream is, StreamUtils.ImageLoadCallback callback) throws IOException;

    boolean remove(String key);

    void clear();
}
