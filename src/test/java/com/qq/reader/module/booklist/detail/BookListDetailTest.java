package com.qq.reader.module.booklist.detail;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static com.qq.reader.module.booklist.BookListEditManagerTest.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.detail.card.ItemBookCard;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.booklist.editbooklist.view.BookListEditActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * A book list made in the editor (books handed back by the add-book screen) and then edited is
 * what its detail page shows: the head card's title and one book card a book, with its reason.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListDetailTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Runs the editor on intent: sets the title, adds books as the add-book screen would, saves. */
    private static BookList edit(Intent intent, String title, ArrayList<BookListBook> added) throws Exception {
        ActivityController<BookListEditActivity> controller =
                Robolectric.buildActivity(BookListEditActivity.class, intent).setup();
        BookListEditActivity editor = controller.get();
        EditText titleEdit = (EditText) editor.findViewById(R.id.book_list_edit_title);
        waitFor("the list to edit", () -> titleEdit.isShown() && titleEdit.getText().length() > 0
                || intent.getLongExtra("bookListId", -1) <= 0);
        titleEdit.setText(title);
        editor.findViewById(R.id.book_list_edit_add_book).performClick();
        Intent addBooks = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(addBooks, 1, new Intent().putParcelableArrayListExtra("addBookDataListKey", added));
        editor.findViewById(R.id.profile_header_right_button).performClick();
        waitFor("the save", editor::isFinishing);
        assertEquals(2, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent().getParcelableExtra("bookList");
    }

    @Test
    public void listMadeAndEditedInTheEditorIsWhatItsDetailShows() throws Exception {
        signIn("2150");
        ArrayList<BookListBook> first = new ArrayList<>();
        first.add(book(100001L, "江南的雨"));
        BookList created = edit(new Intent(), "雨天书单", first);
        assertTrue(created.getId() > 0);

        ArrayList<BookListBook> more = new ArrayList<>();
        more.add(book(100003L, "一壶茶"));
        edit(new Intent().putExtra("bookListId", created.getId()), "雨天与茶", more);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(JumpUtil.openBookListDetail(host, created.getId(), null));
        Intent open = shadowOf(host).getNextStartedActivity();
        BookListDetailActivity detail = Robolectric.buildActivity(BookListDetailActivity.class, open).setup().get();
        waitFor("the detail", () -> detail.getCurrentFragment() != null
                && ((NativeCommonFragment) detail.getCurrentFragment()).mHoldPage != null
                && ((NativeCommonFragment) detail.getCurrentFragment()).mHoldPage.getCardList().size() > 2
                && detail.findViewById(R.id.tv_title_booklist_detail) != null);
        BookListDetailPage page = (BookListDetailPage) ((NativeCommonFragment) detail.getCurrentFragment()).mHoldPage;
        assertEquals("雨天与茶", page.bookList.getName());
        ArrayList<String> reasons = new ArrayList<>();
        for (BaseCard card : page.getCardList()) {
            if (card instanceof ItemBookCard) {
                reasons.add(page.bookList.getBooks().get(reasons.size()).getIntro());
            }
        }
        assertEquals(2, page.getTotalCount());
        assertEquals("江南的雨", reasons.get(0));
        assertEquals("一壶茶", reasons.get(1));
        TextView shownTitle = (TextView) detail.findViewById(R.id.tv_title_booklist_detail);
        assertNotNull(shownTitle);
        assertEquals("雨天与茶", shownTitle.getText().toString());
    }
}
