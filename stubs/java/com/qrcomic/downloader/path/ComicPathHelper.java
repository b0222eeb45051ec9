package com.qrcomic.downloader.path;

import com.qq.reader.ReaderApplication;

import java.io.File;

/**
 * Stand-in for the comic module's download path helper (outside code that no registry serves):
 * a chapter's pictures sit in files/comic/&lt;user&gt;/&lt;comic&gt;/&lt;chapter&gt; of the app.
 */
public class ComicPathHelper {
    public static String getChapterPath(String userId, String comicId, String chapterId) {
        if (userId == null || comicId == null || chapterId == null) {
            return null;
        }
        File root = new File(ReaderApplication.getApplicationImp().getFilesDir(), "comic");
        return new File(new File(new File(root, userId), comicId), chapterId).getPath();
    }
}
