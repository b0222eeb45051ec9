/*
 * Builds book lists through the real editor against the StubServer, then opens
 * BookListDetailActivity through JumpUtil and reads what its list view renders. edit drives one
 * editor session from start to save. shownList and shownBooks read the detail's current rows and
 * tolerate a page that is still loading, so they can sit inside waitFor. tapChip clicks a category
 * chip in the sizer card's row. Rows a test inserts are visible to the pages it opens afterwards.
 */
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.detail.card.BookSizerCard;
import com.qq.reader.module.booklist.detail.card.ItemBookCard;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.booklist.editbooklist.view.BookListEditActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A book list made in the editor (books handed back by the add-book screen) and then edited is
 * what its detail page shows: the head card's title and one book card a book, with its reason.
 * Each category chip of a list shows that category's books.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListDetailTest {
    /**
     * Starts the StubServer once, before any test of the class runs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Runs the editor on intent: sets the title, adds books as the add-book screen would, saves. */
    private static BookList edit(Intent intent, String title, ArrayList<BookListBook> added) throws Exception {
        // setup() takes the editor through creation to the resumed state, so its views can be read
        // at once.
        ActivityController<BookListEditActivity> controller =
                Robolectric.buildActivity(BookListEditActivity.class, intent).setup();
        BookListEditActivity editor = controller.get();
        EditText titleEdit = (EditText) editor.findViewById(R.id.book_list_edit_title);
        // For an existing list (bookListId > 0) this waits until the loaded title shows; a new
        // Intent() has no such extra, getLongExtra returns -1, and the condition holds at once.
        waitFor("the list to edit", () -> titleEdit.isShown() && titleEdit.getText().length() > 0
                || intent.getLongExtra("bookListId", -1) <= 0);
        titleEdit.setText(title);
        editor.findViewById(R.id.book_list_edit_add_book).performClick();
        // The add-book tap starts an activity for a result; its intent is used only to address the
        // result back to the editor.
        Intent addBooks = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Hands the books back as that screen would: request code 1 and the list under the extra
        // key addBookDataListKey.
        shadowOf(editor).receiveResult(addBooks, 1, new Intent().putParcelableArrayListExtra("addBookDataListKey", added));
        // The header's right button saves; the wait ends when the editor finishes.
        editor.findViewById(R.id.profile_header_right_button).performClick();
        waitFor("the save", editor::isFinishing);
        // A saved editor ends with result code 2 and the list in its bookList extra, which carries
        // the id the server assigned.
        assertEquals(2, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent().getParcelableExtra("bookList");
    }

    /** The detail's list as it shows now. */
    private static ListView shownList(BookListDetailActivity detail) {
        // Null while there is no fragment or no fragment view yet, so pollers can call this before
        // the page is up.
        View root = detail.getCurrentFragment() == null ? null : detail.getCurrentFragment().getView();
        return root == null ? null : (ListView) root.findViewById(R.id.list_layout);
    }

    /** The titles of the books the detail's list shows now. */
    private static List<String> shownBooks(BookListDetailActivity detail) {
        ListView list = shownList(detail);
        List<String> titles = new ArrayList<>();
        // A missing list or adapter yields an empty list instead of an exception; only
        // ItemBookCard rows count, so head and chip rows are skipped.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ItemBookCard) {
                // getView with a null convert view inflates a fresh row, separate from whatever is
                // on screen.
                View book = list.getAdapter().getView(i, null, list);
                titles.add(((TextView) book.findViewById(R.id.tv_title_itembook)).getText().toString());
            }
        }
        return titles;
    }

    /** Taps the category chip whose text starts with name. */
    private static void tapChip(BookListDetailActivity detail, String name) {
        ListView list = shownList(detail);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BookSizerCard) {
                View head = list.getAdapter().getView(i, null, list);
                // Gives the row an exact 1080-pixel width and an unbounded height, then lays it
                // out, before its chips are read.
                head.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                head.layout(0, 0, 1080, head.getMeasuredHeight());
                // The chips are the children of the horizontal scroll view's first child.
                ViewGroup chips = (ViewGroup) ((ViewGroup) head.findViewById(R.id.horizontal_scroll_view)).getChildAt(0);
                for (int c = 0; c < chips.getChildCount(); c++) {
                    CheckBox chip = (CheckBox) chips.getChildAt(c).findViewById(R.id.tv_name);
                    // Prefix match, so a chip whose text carries more after the category name
                    // still matches.
                    if (chip.getText().toString().startsWith(name)) {
                        chip.performClick();
                        return;
                    }
                }
            }
        }
        // Reached only when no sizer card holds a matching chip.
        throw new AssertionError("no chip " + name);
    }

    /** A list with books in four categories: each category's chip shows that category's books. */
    @Test
    public void eachCategoryChipShowsItsOwnBooks() throws Exception {
        StubServer server = StubServer.start();
        // Columns are bid, title, category id and category name; two books share category 5, so
        // the 武侠 chip must show two titles.
        String[][] books = {{"100431", "星际远航", "2", "科幻"}, {"100432", "刀光", "5", "武侠"}, {"100433", "剑影", "5", "武侠"},
                {"100434", "暗室", "7", "悬疑"}, {"100435", "长安旧事", "1", "历史"}};
        JSONArray bids = new JSONArray();
        for (String[] b : books) {
            server.data().insert("books", new JSONObject().put("bid", Long.parseLong(b[0])).put("title", b[1]).put("author", "林川")
                    .put("intro", "").put("categoryId", Integer.parseInt(b[2])).put("categoryName", b[3]).put("chapters", new JSONArray()));
            bids.put(Long.parseLong(b[0]));
        }
        long id = server.data().nextId();
        // The list holds all five bids in this order, which is also the order expected under 全部.
        server.data().insert("booklists", new JSONObject().put("id", id).put("uid", "1003").put("title", "四类书单").put("bids", bids));
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(JumpUtil.openBookListDetail(host, id, null));
            BookListDetailActivity detail = Robolectric.buildActivity(BookListDetailActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            // Before any tap, all five books show.
            waitFor("the list's books", () -> shownBooks(detail).size() == 5);
            // Each row holds the chip's name, then the titles that chip must show, in order; 全部
            // comes last to check that the full list returns after filtering.
            String[][] chips = {{"历史", "长安旧事"}, {"科幻", "星际远航"}, {"武侠", "刀光", "剑影"}, {"悬疑", "暗室"},
                    {"全部", "星际远航", "刀光", "剑影", "暗室", "长安旧事"}};
            for (String[] chip : chips) {
                tapChip(detail, chip[0]);
                List<String> expected = Arrays.asList(chip).subList(1, chip.length);
                // List equality compares order too, so the right books in another order still
                // fail.
                waitFor(chip[0] + "'s books", () -> expected.equals(shownBooks(detail)));
            }
        } finally {
            // Removes the five books even when an assertion fails; the booklists row stays in
            // place.
            for (String[] b : books) {
                server.data().delete("books", "bid", Long.parseLong(b[0]));
            }
        }
    }

    @Test
    public void listMadeAndEditedInTheEditorIsWhatItsDetailShows() throws Exception {
        // The editor saves its lists under the signed-in uid.
        signIn("2150");
        ArrayList<BookListBook> first = new ArrayList<>();
        first.add(book(100001L, "江南的雨"));
        BookList created = edit(new Intent(), "雨天书单", first);
        // A positive id means the server stored the new list.
        assertTrue(created.getId() > 0);

        ArrayList<BookListBook> more = new ArrayList<>();
        more.add(book(100003L, "一壶茶"));
        // Passing bookListId makes the editor load the saved list; the new title replaces the old
        // one, and 一壶茶 is added to the books already there.
        edit(new Intent().putExtra("bookListId", created.getId()), "雨天与茶", more);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(JumpUtil.openBookListDetail(host, created.getId(), null));
        Intent open = shadowOf(host).getNextStartedActivity();
        BookListDetailActivity detail = Robolectric.buildActivity(BookListDetailActivity.class, open).setup().get();
        // Waits for more than two cards on the page and for the title view to exist before
        // anything is read.
        waitFor("the detail", () -> detail.getCurrentFragment() != null
                && ((NativeCommonFragment) detail.getCurrentFragment()).mHoldPage != null
                && ((NativeCommonFragment) detail.getCurrentFragment()).mHoldPage.getCardList().size() > 2
                && detail.findViewById(R.id.tv_title_booklist_detail) != null);
        BookListDetailPage page = (BookListDetailPage) ((NativeCommonFragment) detail.getCurrentFragment()).mHoldPage;
        assertEquals("雨天与茶", page.bookList.getName());
        ArrayList<String> reasons = new ArrayList<>();
        // Collects one reason per ItemBookCard: the intro of the book at the same position in
        // page.bookList, indexed by how many reasons have been gathered so far.
        for (BaseCard card : page.getCardList()) {
            if (card instanceof ItemBookCard) {
                reasons.add(page.bookList.getBooks().get(reasons.size()).getIntro());
            }
        }
        // Two books in total: the editing session kept the first book and added the second.
        assertEquals(2, page.getTotalCount());
        // The expected reasons are the strings passed to book() when each book was made.
        assertEquals("江南的雨", reasons.get(0));
        assertEquals("一壶茶", reasons.get(1));
        TextView shownTitle = (TextView) detail.findViewById(R.id.tv_title_booklist_detail);
        assertNotNull(shownTitle);
        assertEquals("雨天与茶", shownTitle.getText().toString());
    }
}
