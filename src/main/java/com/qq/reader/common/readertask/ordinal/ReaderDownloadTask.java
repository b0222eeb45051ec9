/*
 * run calls download up to one plus getRetryTimes times and stops early on success or cancel. It
 * then tells one listener, preferring the strong one over the weakly held one. download writes the
 * stream into a .tmp file beside the target. It then swaps the file in by deleting any old target
 * and renaming.
 */
package com.qq.reader.common.readertask.ordinal;

import android.content.Context;

import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.monitor.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Downloads a URL into a file (through a ".tmp" file, so a broken download leaves no half file)
 * and tells the listener whether it worked. {@link #setListener} keeps the listener weakly, so the
 * caller holds it; {@link #setStrongRefListener} keeps it.
 */
public class ReaderDownloadTask extends ReaderNetTask {
    private final String mFilePath;
    private final String mDownloadUrl;
    private WeakReference<ReaderDownloadListener> mWeakListener;
    private ReaderDownloadListener mStrongListener;

    public ReaderDownloadTask(Context context, String filePath, String url) {
        if (context != null) {
            // Only the application context is kept, so the task does not hold an activity alive.
            mContext = context.getApplicationContext();
        }
        mFilePath = filePath;
        mDownloadUrl = url;
    }

    public void setListener(ReaderDownloadListener listener) {
        // Each call replaces any earlier weak listener, and this one is used only when no strong
        // listener is set.
        mWeakListener = new WeakReference<>(listener);
    }

    public void setStrongRefListener(ReaderDownloadListener listener) {
        mStrongListener = listener;
    }

    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public void run() {
        super.run();
        boolean success = false;
        int triesLeft = getRetryTimes();
        do {
            try {
                download();
                success = true;
            } catch (Exception e) {
                Logger2.error(getTaskName(), "download failed: " + mDownloadUrl + " " + e);
            }
        } while (!success && triesLeft-- > 0 && !isCancelled());
        ReaderDownloadListener listener = mStrongListener != null ? mStrongListener
                : mWeakListener != null ? mWeakListener.get() : null;
        // A cancelled task tells nobody, even when the download succeeded.
        if (listener != null && !isCancelled()) {
            listener.onDownloadFinished(success);
        }
    }

    private void download() throws Exception {
        File target = new File(mFilePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked. If it fails, opening the .tmp file throws and
            // counts as a failed try.
            parent.mkdirs();
        }
        File tmp = new File(mFilePath + ".tmp");
        try (InputStream in = HttpHelper.getStream(mDownloadUrl, null, "GET", null, null);
             OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB pieces until read signals the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // The old file is deleted first because renameTo may not replace an existing file. Between
        // the two steps no target file exists.
        if (target.exists()) {
            target.delete();
        }
        if (!tmp.renameTo(target)) {
            throw new java.io.IOException("cannot move " + tmp + " to " + target);
        }
    }
}
