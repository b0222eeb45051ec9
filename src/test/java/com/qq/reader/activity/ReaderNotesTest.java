/*
 * Exercises notes from the reader of server book 100002 against StubServer. openServerBook signs
 * in as user 2109 and waits until chapter 1's text is on the page. selectionShown and
 * underlineShown detect a selection or an underline by scanning a bitmap drawn from the window.
 * shows searches view trees, including rows that adapters would produce, and is used on list
 * screens and popups. Notes are seeded straight into the server's "notes" data, with paragraphNote
 * keying paragraph comments by chapter and end offset, and each test then checks what the server
 * holds after the user acts. The server's data is shared across the class, so the paragraph test
 * removes its notes at the end.
 */
package com.qq.reader.activity;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.SignIn;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.stubserver.StubData;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Notes on a selected passage and private reading, from the reader of a server book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderNotesTest {
    /**
     * Returns the first EditText under v, because the predicate accepts any.
     */
    private static EditText editText(android.view.View v) {
        return ReaderScreen.find(v, EditText.class, e -> true);
    }

    private static ReaderPageActivity openServerBook() throws Exception {
        SignIn.signIn("2109");
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true)
                .putExtra("com.qq.reader.OnlineTag", new OnlineTag("100002", "星海归途", 0L));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        // The text check ensures that chapter 1 itself is laid out, not merely that the core
        // exists.
        waitFor(() -> {
            BookCore core = a.pageSwitcher.getBookCore();
            return core != null && core.getPageText() != null && core.getPageText().contains("第1章的正文");
        });
        return a;
    }

    @Test
    public void aNoteOnASelectionReachesTheServerAndTheSelectionEnds() throws Exception {
        StubData data = StubServer.start().data();
        ReaderPageActivity a = openServerBook();
        ReaderTextPageView page = a.pageSwitcher.getTopPage();
        // A long press on a line of text selects it and opens the selection's menu.
        for (int y = 0; y < a.pageSwitcher.getHeight() && !page.getSelectionHelper().hasSelection(); y += 10) {
            long t = SystemClock.uptimeMillis();
            a.pageSwitcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // CANCEL ends the gesture without a release.
            a.pageSwitcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 100, y, 0));
        }
        assertTrue(selectionShown(a));
        // Item 0 of the selection menu is used as the note entry.
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.linearmenu_list);
        menu.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The note editor is the latest dialog, and its EditText is found under the window's decor
        // view.
        EditText edit = editText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        edit.setText("一句想法");
        ReaderPageActivityTest.click(a, "保存");
        // Once the server has it, the passage's blue selection leaves the page and the note is underlined.
        waitFor(() -> data.find("notes", n -> n.optLong("bid") == 100002L).size() == 1 && !selectionShown(a));
        waitFor("the note's underline", () -> underlineShown(a));
        assertEquals("一句想法", data.find("notes", n -> n.optLong("bid") == 100002L).get(0).getString("note"));
    }

    /** Whether the window shows a note's underline: a long grey line under the text. */
    private static boolean underlineShown(ReaderPageActivity a) {
        android.graphics.Bitmap b = ReaderScreen.draw(a, null);
        for (int y = 0; y < b.getHeight(); y++) {
            int run = 0;
            // A row stops being scanned once its run reaches half the width, and any other colour
            // resets the run. For example, on a 1080 px wide bitmap, 540 consecutive pixels of
            // 0xFF888888 in one row count as an underline.
            for (int x = 0; x < b.getWidth() && run < b.getWidth() / 2; x++) {
                run = b.getPixel(x, y) == 0xFF888888 ? run + 1 : 0;
            }
            if (run >= b.getWidth() / 2) {
                return true;
            }
        }
        return false;
    }

    /** Whether the window shows a selection: the page's paper and text have no blue cast, a selection has. */
    private static boolean selectionShown(ReaderPageActivity a) {
        android.graphics.Bitmap b = ReaderScreen.draw(a, null);
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                int p = b.getPixel(x, y);
                // Samples every second pixel and counts one whose blue exceeds its red by more
                // than 16. For example, 0xFF8080C0 (blue 192, red 128) counts, while 0xFF888888
                // (both 136) does not.
                if ((p & 0xFF) > ((p >> 16) & 0xFF) + 16) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void privateReadingSwitchedOnInTheReaderIsKeptByTheServer() throws Exception {
        StubData data = StubServer.start().data();
        // Puts the book on the local shelf with its id before the reader opens.
        Mark shelf = new LocalMark("星海归途", "100002", 0L, Mark.TYPE_LOCAL, false);
        shelf.setBookId(100002L);
        MarkDao.getInstance().saveMark(shelf, true);
        ReaderPageActivity a = openServerBook();
        a.getToolDialog().show();
        ReaderPageActivityTest.click(a, R.string.readview_tool_private);
        // Waits for a privateReads record for this user and book with private set to 1.
        waitFor(() -> !data.find("privateReads", r -> r.optString("uid").equals("2109")
                && r.optLong("bid") == 100002L && r.optInt("private") == 1).isEmpty());
    }

    @Test
    public void theReadersNotesListOpensANoteWhoseThreadDeletesIt() throws Exception {
        StubData data = StubServer.start().data();
        // the note as the app posts it and the stand-in keeps it
        data.insert("notes", new JSONObject().put("paraCmtId", "p-list").put("uid", "2109")
                .put("bid", 100002L).put("note", "记下的一句").put("lineContent", "原文").put("pub", 1).put("agree", 0)
                .put("replyCount", 0).put("createTime", System.currentTimeMillis()));
        ReaderPageActivity a = openServerBook();
        a.getToolDialog().show();
        ReaderPageActivityTest.click(a, R.string.readview_tool_more);
        ReaderPageActivityTest.click(a, R.string.readpage_topbar_notes);
        // The notes list is built from the intent the reader started, so it opens exactly as the
        // reader asked.
        NativeBookStoreTwoLevelActivity list = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // The list's row that shows the note.
        android.view.View[] row = new android.view.View[1];
        // The list fills only after its fragment loads, so each poll re-reads the fragment's list
        // and inflates rows through the adapter until one shows the note; the array carries the
        // found row out of the lambda.
        waitFor(() -> {
            android.view.View content = list.getCurrentFragment() == null ? null : list.getCurrentFragment().getView();
            ListView rows = content == null ? null : (ListView) content.findViewById(R.id.list_layout);
            for (int i = 0; rows != null && rows.getAdapter() != null && row[0] == null && i < rows.getAdapter().getCount(); i++) {
                android.view.View v = rows.getAdapter().getView(i, null, rows);
                // A non-matching row sets null, but the loop condition stops at the first match,
                // so a found row is never overwritten.
                row[0] = shows(v, "记下的一句") ? v : null;
            }
            return row[0] != null;
        });
        row[0].performClick();

        ParaCommentReplyActivity thread = Robolectric.buildActivity(ParaCommentReplyActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> {
            android.widget.TextView content = thread.findViewById(R.id.tv_para_comment_content);
            return content != null && "记下的一句".contentEquals(content.getText());
        });
        // The note was created moments ago, so its time shows as the text for just now.
        assertEquals("刚刚", ((android.widget.TextView) thread.findViewById(R.id.tv_para_comment_create_time)).getText().toString());
        // The header's right image opens the thread's menu, and its item 0 leads to the delete
        // confirmation.
        thread.findViewById(R.id.profile_header_right_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.linearmenu_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is clicked through the reader-side helper; the test then waits for the
        // server to drop the note.
        ReaderPageActivityTest.click(a, R.string.bookclub_reply_delete);
        waitFor(() -> data.find("notes", n -> n.optString("paraCmtId").equals("p-list")).isEmpty());
    }

    /** Whether a shown text under v (list rows included) reads text. */
    private static boolean shows(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return true;
        }
        // An adapter view's rows are not necessarily attached as children, so each row is inflated
        // from the adapter and searched too.
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
            android.widget.Adapter adapter = ((android.widget.AdapterView<?>) v).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (shows(adapter.getView(i, null, (android.view.ViewGroup) v), text)) {
                    return true;
                }
            }
        }
        // Then walks the attached children, returning at the first match.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A note on the paragraph of book 100002's chapter 1 that ends at offset. */
    private static void paragraphNote(StubData data, String id, long offset, String text) throws Exception {
        // Written by user 1002, not the signed-in reader; the paragraph is identified by chapter 1
        // and its end offset.
        data.insert("notes", new JSONObject().put("paraCmtId", id).put("uid", "1002").put("bid", 100002L)
                .put("startCid", 1).put("startUuid", 0).put("paragraphOffset", offset).put("note", text)
                .put("pub", 1).put("agree", 0).put("replyCount", 0).put("createTime", System.currentTimeMillis()));
    }

    @Test
    public void eachOfTwoNeighbouringParagraphsCommentCountsOpensItsOwnComments() throws Exception {
        StubData data = StubServer.start().data();
        ReaderPageActivity first = openServerBook();
        long above = -1;
        long below = -1;
        // Takes the end offsets of the paragraph containing "正文" and of the one containing "第二段"
        // from the current page; either stays -1 if no item matches.
        for (com.qq.reader.readengine.kernel.page.PageItem item : first.pageSwitcher.getBookCore().getCurrentPage().getItems()) {
            if (item.getPageContext().isParagraphEnd() && item.getText().contains("正文")) {
                above = item.getPageContext().getEndPosition();
            } else if (item.getPageContext().isParagraphEnd() && item.getText().contains("第二段")) {
                below = item.getPageContext().getEndPosition();
            }
        }
        // One comment on the upper paragraph and two on the lower one, so their badges read 1 and
        // 2.
        paragraphNote(data, "p-above", above, "这一段真好");
        paragraphNote(data, "p-below", below, "第二段也好");
        paragraphNote(data, "p-below2", below, "同意");

        // Opened again, the chapter's paragraph comments are counted and each paragraph gets a badge
        // (on neighbouring lines): a tap on the lower one opens its own paragraph's comments.
        ReaderPageActivity a = openServerBook();
        // Waits for the upper badge to show, then taps the lower badge, reading 2.
        ReaderScreen.shown(a, "1");
        ReaderScreen.tap(a, "2");
        android.widget.PopupWindow[] popup = new android.widget.PopupWindow[1];
        waitFor(() -> {
            // The comments open in a popup window, taken from the application's shadow; the wait
            // ends once it shows the lower paragraph's comment.
            popup[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup[0] != null && popup[0].isShowing() && shows(popup[0].getContentView(), "第二段也好");
        });
        // The upper paragraph's comment must not appear in it.
        assertTrue(!shows(popup[0].getContentView(), "这一段真好"));
        // the list holds its comments: it ends as any list at its end does
        waitFor("the list's end", () -> shows(popup[0].getContentView(), "没有更多了"));
        // Its input bar opens the editor; the comment posted there is kept on that paragraph and its badge counts it.
        android.view.View input = popup[0].getContentView().findViewById(R.id.tv_input_hint);
        assertEquals("写下你的想法", ((android.widget.TextView) input).getText().toString());
        ((android.view.View) input.getParent()).performClick();
        // Drains the looper so the editor dialog is shown before its EditText is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("我也觉得");
        ReaderPageActivityTest.click(a, "发表");
        // The lower badge rising to 3 shows the new comment counted on that paragraph.
        ReaderScreen.shown(a, "3");
        // The stored comment carries the lower paragraph's end offset.
        assertEquals(below, data.find("notes", n -> "我也觉得".equals(n.optString("note"))).get(0).optLong("paragraphOffset"));
        // The class's tests share the stand-in: the comments go with this test.
        for (String id : new String[] {"p-above", "p-below", "p-below2"}) {
            // Seeded notes are removed by id; the posted one is removed by its text because the
            // server assigns its id.
            data.delete("notes", "paraCmtId", id);
        }
        data.delete("notes", "note", "我也觉得");
    }
}
