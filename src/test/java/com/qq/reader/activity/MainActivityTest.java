/*
 * Saves one local mark through MarkDao, then checks that MainActivity lists it by its title
 * without the .txt ending. It also checks that tapping the mark starts ReaderPageActivity with the
 * mark's path in the filepath extra.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The shelf lists the marks MarkDao keeps; a tap opens the book in the reader. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void savedMarkShowsOnShelfAndATapOpensItInTheReader() {
        Mark mark = new LocalMark("Walden.txt", "/sdcard/books/Walden.txt", 1024, Mark.TYPE_LOCAL, false);
        MarkDao.getInstance().saveMark(mark, true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView shelf = (ListView) main.findViewById(R.id.bookshelf_list);
        // Checked straight after setup with no wait, so the shelf must be filled during setup;
        // only the one saved mark may be there.
        assertEquals(1, shelf.getAdapter().getCount());
        assertEquals("Walden", shelf.getAdapter().getItem(0));

        // Position 0 is the saved mark.
        shelf.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/books/Walden.txt", next.getStringExtra("filepath"));
    }
}
