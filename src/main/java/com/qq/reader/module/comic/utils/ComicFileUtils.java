/*
 * Deletes a comic's downloaded chapter folder for the signed-in user, on request.
 */
package com.qq.reader.module.comic.utils;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.utils.FileUtils;
import com.qrcomic.downloader.path.ComicPathHelper;

import java.io.File;

/** The files of the comics downloaded for the user signed in. */
public class ComicFileUtils {
    /** With deleteFile, drops the comic's downloaded chapters (the folder that holds them). */
    public static void deleteComic(long comicId, boolean deleteFile) {
        // Nothing happens unless deleteFile is true and a user is signed in, because the path
        // depends on the user id.
        if (!deleteFile || LoginManager.getLoginUser() == null) {
            return;
        }
        // The path of chapter "0" serves only to find its parent folder, which is then deleted as
        // a whole.
        String chapter = ComicPathHelper.getChapterPath(LoginManager.getLoginUser().getUserId(),
                String.valueOf(comicId), "0");
        if (chapter != null) {
            FileUtils.deleteFile(new File(chapter).getParentFile());
        }
    }
}
