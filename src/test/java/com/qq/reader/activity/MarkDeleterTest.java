/*
 * Deletes a shelf book through the long-press confirm and checks both sides: the cloud record in
 * StubServer and the local mark in MarkDao must both go, and the shelf must become empty.
 */
package com.qq.reader.activity;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.stubserver.StubServer;
import com.qq.reader.view.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Deleting a book from the shelf: a long press and the confirm take it off the shelf and the cloud. */
@RunWith(RobolectricTestRunner.class)
public class MarkDeleterTest {

    @Test
    public void aBookDeletedFromTheShelfLeavesMarkDaoAndTheCloud() throws Exception {
        StubServer server = StubServer.start();
        signIn("2142");
        server.data().insert("cloudBooks", new JSONObject().put("uid", "2142")
                .put("bid", 100002L).put("bookType", 1));
        Mark mark = new LocalMark("星海归途.txt", "/sdcard/books/星海归途.txt", 1024, Mark.TYPE_LOCAL, false);
        // The book id ties the local mark to the cloudBooks record inserted above for the same
        // user.
        mark.setBookId(100002L);
        MarkDao.getInstance().saveMark(mark, true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView shelf = (ListView) main.findViewById(R.id.bookshelf_list);
        // The listener is called directly with a null view, which stands for the long press
        // without touching a row view.
        shelf.getOnItemLongClickListener().onItemLongClick(shelf, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for both the server record and the shelf row to go, since the two may finish at
        // different times.
        waitFor(() -> server.data().find("cloudBooks", b -> b.optLong("bid") == 100002L).isEmpty()
                && shelf.getAdapter().getCount() == 0);
        assertEquals(0, MarkDao.getInstance().getAllMarks().size());
    }
}
