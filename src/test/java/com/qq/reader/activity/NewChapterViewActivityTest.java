/*
 * Checks the table-of-contents screen against marks stored through MarkDao for one book path. The
 * screen is started with a serialized book description and a read position, and a tapped row must
 * finish it with RESULT_OK and that row's start offset under "resultBookmark". The helper chapter
 * builds the stored marks, and open starts a fresh activity on each call. The chapter tab and the
 * bookmark tab are therefore each checked on their own instance, and both read the same stored
 * marks.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The table of contents as the reader opens it (request 11000) and the place it hands back. */
@RunWith(RobolectricTestRunner.class)
public class NewChapterViewActivityTest {
    private static final String PATH = "/sdcard/books/toc.txt";

    /**
     * Builds a chapter mark of the book at PATH; its start point is the offset the screen hands
     * back when the row is tapped.
     */
    private static Mark chapter(String title, long start) {
        Mark m = new LocalMark("toc.txt", PATH, 9000, MarkDao.TYPE_CHAPTER, false);
        m.setStartPoint(start);
        m.setDescriptionStr(title);
        return m;
    }

    /**
     * setup() runs create, start and resume, so the list is already filled when the caller looks
     * it up; readPosition travels as "resultMarkP".
     */
    private static NewChapterViewActivity open(long readPosition) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("resultBook", new NewChapterViewActivity.TabViewBookInfo(0, 0L, PATH, "toc.txt",
                -1, 1, false, 1));
        bundle.putLong("resultMarkP", readPosition);
        ActivityController<NewChapterViewActivity> c = Robolectric.buildActivity(NewChapterViewActivity.class,
                new Intent().putExtras(bundle));
        return c.setup().get();
    }

    @Test
    public void aChapterOrBookmarkTappedGoesBackWithItsOffset() {
        // The three chapters start at 0, 3000 and 6000, so the tap at position 2 picks the third
        // and 6000 is expected back.
        MarkDao.getInstance().saveChapterMarks(PATH,
                new Mark[]{chapter("第一章 起", 0), chapter("第二章 承", 3000), chapter("第三章 转", 6000)});
        // The one user bookmark sits at 4500, between the second and third chapters, and is the
        // only row the bookmark tab lists.
        MarkDao.getInstance().addMark(new UserMark("toc.txt", PATH, 9000, 4500, "书签一"));

        NewChapterViewActivity toc = open(3500);
        ListView list = (ListView) toc.findViewById(R.id.chapterview_list);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(toc).getResultCode());
        assertEquals(6000L, shadowOf(toc).getResultIntent().getExtras().getLong("resultBookmark", -1));

        // A fresh instance is needed because the first one has already set its result; it opens on
        // the chapter list, hence the click on the bookmark tab before the list is read.
        toc = open(3500);
        toc.findViewById(R.id.chapterview_tab_bookmark).performClick();
        list = (ListView) toc.findViewById(R.id.chapterview_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(4500L, shadowOf(toc).getResultIntent().getExtras().getLong("resultBookmark", -1));
    }
}
