/*
 * Static-only helper that hands a book's download task to the manager. It guards against a missing
 * manager and against a download of the same book already running. It can also show a toast on the
 * main thread.
 */
package com.qq.reader.common.web.js;

import android.os.Handler;
import android.os.Looper;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.download.task.state.TaskStateEnum;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.download.book.DownloadItem;
import com.qq.reader.cservice.download.book.DownloadTaskManager;
import com.qq.reader.view.ReaderToast;

/**
 * Downloads of whole books asked for by the reader and by web pages: the book's task goes to the
 * book download manager, whose listeners follow its progress.
 */
public class JSDownLoad {

    /**
     * No instances are made; everything is static.
     */
    private JSDownLoad() {
    }

    /**
     * Starts the book's download, unless a download of the same book is running; the callback hears
     * a book that can't be downloaded (no manager). With showTip a toast says that it started.
     * Returns whether the download was started.
     */
    public static boolean downLoadBook(DownloadBookTask task, DownloadTaskManager manager,
            BookDownloadCallback callback, boolean showTip) {
        if (manager == null) {
            if (callback != null) {
                // The failure item carries only the task's id, as a string.
                callback.onDownloadFailed(new DownloadItem(String.valueOf(task.getId())));
            }
            return false;
        }
        DownloadBookTask running = manager.getTask(task.getId());
        // Only a Started task blocks; a task with the same id in any other state is added again.
        if (running != null && running.getState() == TaskStateEnum.Started) {
            return false;
        }
        manager.addTask(task);
        if (showTip) {
            // The toast is posted to the main looper, so callers may start downloads from any
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                    "已开始下载《" + task.getFullName() + "》", 0).show());
        }
        return true;
    }
}
