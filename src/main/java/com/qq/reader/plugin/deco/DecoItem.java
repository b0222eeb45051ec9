/*
 * A decoration whose file lives on the device. getLocalPath builds the file's path from the kind
 * and the id, and prepare downloads the file there unless it already exists.
 */
package com.qq.reader.plugin.deco;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ConfirmListener;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadListener;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadTask;

import java.io.File;

/**
 * A decoration that is used from a local file (a reading background ...): {@link #prepare}
 * downloads its file first, unless it is already there.
 */
public class DecoItem extends BaseDecoItem {

    /** Where the decoration's file is kept. */
    public String getLocalPath() {
        // Kind 2 and id 15 give rootPath followed by "deco/2_15".
        return AppConstants.rootPath + "deco/" + type + "_" + id;
    }

    /** Makes the decoration's file ready; the listener hears the start and the outcome. */
    public void prepare(Context context, final ConfirmListener listener) {
        // onStart always comes first, even when nothing needs downloading.
        listener.onStart();
        // An empty decoUrl, or a file already on disk, counts as success at once and starts no
        // download.
        if (TextUtils.isEmpty(decoUrl) || new File(getLocalPath()).exists()) {
            listener.onFinish(true);
            return;
        }
        ReaderDownloadTask task = new ReaderDownloadTask(context, getLocalPath(), decoUrl);
        task.setStrongRefListener(new ReaderDownloadListener() {
            @Override
            public void onDownloadFinished(boolean success) {
                // Passes the download's success flag straight to the listener.
                listener.onFinish(success);
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }
}
