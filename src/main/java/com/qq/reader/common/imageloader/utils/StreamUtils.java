/*
 * Copies a stream in 32 KiB chunks, reporting after each chunk and letting the callback cut the
 * copy short. Neither stream is closed here; the caller owns both.
 */
package com.qq.reader.common.imageloader.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copying streams, with a callback that hears the progress and may stop the copy. */
public final class StreamUtils {
    private static final int BUFFER_SIZE = 32 * 1024;

    private StreamUtils() {
    }

    public interface ImageLoadCallback {
        /** @return false to stop copying */
        boolean onBytesCopied(int current, int total);
    }

    /** Copies is into os; false when the callback stopped it. */
    public static boolean copyStream(InputStream is, OutputStream os, ImageLoadCallback callback)
            throws IOException {
        // total is what available() reported before copying, so it can be 0 or less than the bytes
        // that actually follow.
        int total = is.available();
        int current = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        for (int n; (n = is.read(buffer)) != -1; ) {
            os.write(buffer, 0, n);
            current += n;
            if (callback != null && !callback.onBytesCopied(current, total)) {
                // Bytes written so far stay in os and are not flushed.
                return false;
            }
        }
        os.flush();
        return true;
    }
}
