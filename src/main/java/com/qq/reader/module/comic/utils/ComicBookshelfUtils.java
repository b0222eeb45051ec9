/*
 * Adds a comic to the local shelf store, once, and shows a short toast when a new entry is saved.
 */
package com.qq.reader.module.comic.utils;

import android.app.Activity;

import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.comic.entity.ComicDetailInfo;
import com.qq.reader.view.ReaderToast;

/**
 * Puts comics on the shelf.
 */
public class ComicBookshelfUtils {
    /** Adds the comic to the shelf (once) and says so. */
    public static boolean addToBookshelf(Activity activity, ComicDetailInfo info) {
        // No comic or no id means nothing is saved and the call reports false.
        if (info == null || info.getComicId() == null) {
            return false;
        }
        MarkDao dao = MarkDao.getInstance();
        // An existing entry counts as success; nothing is saved again and no toast is shown.
        if (dao.getMarkByBookId(info.getComicId()) != null) {
            return true;
        }
        Mark mark = new LocalMark(info.getTitle(), info.getComicId(), 0, Mark.TYPE_LOCAL, false);
        try {
            // The comic id must parse as a long; a non-numeric id returns false before anything is
            // saved.
            mark.setBookId(Long.parseLong(info.getComicId()));
        } catch (NumberFormatException e) {
            return false;
        }
        mark.setAuthor(info.getAuthor());
        mark.setLastReadTime(System.currentTimeMillis());
        // The result of saveMark decides both the toast and the return value.
        boolean ok = dao.saveMark(mark, true);
        // The toast needs an activity; without one the save still happens silently.
        if (ok && activity != null) {
            ReaderToast.makeText(activity, "已加入书架", android.widget.Toast.LENGTH_SHORT).show();
        }
        return ok;
    }
}
