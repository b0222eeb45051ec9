/*
 * Runs the book-list editor's create-then-edit flow against a local stub server and reads the
 * result back two ways. One is a raw protocol request parsed by MyBookListPage; the other is the
 * my-book-lists screen's rendered rows. The create call answers through a local broadcast and the
 * edit call through a callback. Both are asynchronous, so each is awaited with waitFor before
 * anything is checked. submitBookList writes the server's id and status into the BookList passed
 * to it, and that id is what ties the server's copy and the screen's card back to the list created
 * here.
 */
package com.qq.reader.module.booklist;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.BookListEditManager;
import com.qq.reader.module.booklist.mybooklist.card.MyBookListCard;
import com.qq.reader.module.booklist.mybooklist.page.MyBookListPage;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.ixlefen.fangtang.R;
import com.qq.reader.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A book list created through BookListEditManager and then edited is what the server's "my book
 * lists" page gives back, and what the "my book lists" screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListEditManagerTest {
    /**
     * The server is started once, before any test, so every request the app makes finds it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** A book of the store (type 1) as a list holds it, with the reason it is in the list. */
    public static BookListBook book(long bid, String reason) {
        // The key is built from the same type and id that are set on the book, so the two cannot
        // disagree.
        BookListBook book = new BookListBook();
        book.setBookId(bid);
        book.setType(1);
        book.setKey(BookListBook.buildKey(1, bid));
        book.setRecommendReason(reason);
        return book;
    }

    /**
     * Requests the my-book-lists page, waits for the raw JSON, parses it with a throwaway page and
     * searches its lists in order for the given id. It returns null when no list on the page has
     * that id.
     */
    private static BookList myList(long id) throws Exception {
        // A null reply means no answer yet; any answer, even an error, makes it non-null and ends
        // the wait.
        AtomicReference<String> reply = new AtomicReference<>();
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                reply.set(json);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                // An error stores an empty string, so the wait ends at once instead of running to
                // its timeout. The empty reply is then handed to the page as it is.
                reply.set("");
            }
        });
        task.setUrl(AppConfig2.MyBookList.PAGE_NAME);
        TaskScheduler.getInstance().addTask(task);
        waitFor("my book lists", () -> reply.get() != null);
        // The page is built with an empty Bundle and used only to parse the reply into its model.
        MyBookListPage page = new MyBookListPage(new Bundle());
        page.loadPageData(reply.get());
        for (BookList list : page.getModel().getBookLists()) {
            if (list.getId() == id) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void createdThenEditedListIsWhatTheServerReturns() throws Exception {
        Context context = ReaderApplication.getApplicationImp();
        // The header check at the end of this test depends on this account's standing on the
        // server.
        signIn("2149");
        AtomicReference<Intent> result = new AtomicReference<>();
        // The receiver is registered before the submit so the commit broadcast cannot arrive
        // before it is listening.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                result.set(intent);
            }
        }, new IntentFilter("bookListCommitResult"));

        BookList list = new BookList();
        list.setTitle("雨天书单");
        list.setDescription("下雨天读的书");
        // Arrays.asList is fixed in size, so it is copied into an ArrayList that can grow or
        // shrink.
        list.setBooks(new java.util.ArrayList<>(Arrays.asList(book(100001L, "写江南的雨"), book(100002L, "远方"))));
        BookListEditManager.getInstance().submitBookList(list);
        waitFor("the commit broadcast", () -> result.get() != null);
        // The default of -1 makes a broadcast without the extra fail the check, since only 0
        // passes.
        assertEquals(0, result.get().getIntExtra("bookListCommitResult", -1));
        // The id and status are read from the same object that was submitted, because the manager
        // fills them in after the server answers.
        assertTrue("the server gave the list an id", list.getId() > 0);
        assertEquals(2, list.getStatus());

        BookList created = myList(list.getId());
        assertNotNull(created);
        assertEquals("雨天书单", created.getName());
        // The server's copy reports the typed title through getName, and both books reached it.
        assertEquals(2, created.getBooks().size());

        // a new list typed and left unsent is kept as the draft
        BookList unsent = new BookList();
        unsent.setTitle("未发的书单");
        BookListEditManager.getInstance().saveDraft(unsent);
        list.setTitle("雨天与茶");
        // Against the first version, 100001 is kept, 100002 is dropped and 100003 is added.
        list.setBooks(new java.util.ArrayList<>(Arrays.asList(book(100001L, "写江南的雨"), book(100003L, "茶"))));
        AtomicReference<Integer> code = new AtomicReference<>();
        // The first id list holds the book added (100003) and the second holds the book taken out
        // (100002), which matches the change made to the books above.
        BookListEditManager.getInstance().submitBookList(list, Collections.singletonList(100003L),
                Collections.singletonList(100002L), new BookListEditManager.CommitCallback() {
                    @Override
                    public void onCommitResult(int retCode, String retMsg) {
                        code.set(retCode);
                    }

                    @Override
                    public void onCommitError() {
                        // -100 only ends the wait; the check that follows then fails because it is
                        // not 0.
                        code.set(-100);
                    }
                });
        waitFor("the edit's answer", () -> code.get() != null);
        assertEquals(0, (int) code.get());
        assertEquals(3, list.getStatus());
        assertEquals("未发的书单", BookListEditManager.getInstance().loadDraft().getTitle());

        BookList edited = myList(list.getId());
        assertEquals("雨天与茶", edited.getName());
        // Both order and content are checked: the kept book first, the added one second.
        assertEquals(Arrays.asList(100001L, 100003L),
                Arrays.asList(edited.getBooks().get(0).getBookId(), edited.getBooks().get(1).getBookId()));

        // "My book lists" (uniteqqreader://nativepage/booklist/myBookList) shows it as a card.
        NativeBookStoreTwoLevelActivity screen = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                new Intent().putExtra(BookClubJump.KEY_JUMP_PAGENAME, "my_book_list")).setup().get();
        // More than one card is needed, because position 0 is the header row read at the end and
        // the lists follow it.
        waitFor("my book lists", () -> screen.getCurrentFragment() != null
                && ((NativeCommonFragment) screen.getCurrentFragment()).mHoldPage != null
                && ((NativeCommonFragment) screen.getCurrentFragment()).mHoldPage.getCardList().size() > 1);
        NativeCommonFragment fragment = (NativeCommonFragment) screen.getCurrentFragment();
        ListView rows = (ListView) fragment.getView().findViewById(R.id.list_layout);
        View row = null;
        List<BaseCard> cards = fragment.mHoldPage.getCardList();
        // Card index i is taken to be adapter position i. No break is used, so if several cards
        // carried the id, the last one would win.
        for (int i = 0; i < cards.size(); i++) {
            BookList shown = ((MyBookListCard) cards.get(i)).getBookList();
            // Some cards carry no list, which is why shown is null-checked.
            if (shown != null && shown.getId() == list.getId()) {
                // Passing null as convertView makes the adapter build a fresh row for this card.
                row = rows.getAdapter().getView(i, null, rows);
            }
        }
        assertNotNull(row);
        assertEquals("雨天与茶", ((TextView) row.findViewById(R.id.book_list_title)).getText().toString());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.book_list_state)).getText().toString());
        // the user is no VIP and at grow level 1: the head says a new list is not theirs to create
        View head = rows.getAdapter().getView(0, null, rows);
        assertEquals("暂无创建权限", ((TextView) head.findViewById(R.id.booklist_top_create_num)).getText().toString());
    }
}
