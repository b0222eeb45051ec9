/*
 * Deletes uploaded comment pictures by name in one request. The names are joined with commas onto
 * the delete URL and the task is queued; for names a.jpg and b.jpg the URL ends in "a.jpg,b.jpg".
 * A null or empty list sends nothing.
 */
package com.qq.reader.module.sns.bookcomment.imgs;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import java.util.List;

/**
 * Removes from the server the comment pictures of an upload that did not finish, so that no
 * picture stays there without a comment.
 */
public class CommentImageCleaner {
    public static void deleteImages(List<String> names) {
        if (names == null || names.isEmpty()) {
            return;
        }
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask();
        task.setUrl(AppConfig2.ImageUploadConfig.PIC_DELETE_URL + String.join(",", names));
        TaskScheduler.getInstance().addTask(task);
    }
}
