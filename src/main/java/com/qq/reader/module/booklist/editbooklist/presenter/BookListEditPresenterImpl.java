/*
 * Keeps the book list the edit screen works on and decides every step. initNewBookList (create
 * mode) starts from a draft or an empty list and listens for the local commit broadcast.
 * loadBookList (edit mode) takes the list handed in, or fetches it, and remembers the book ids it
 * started with. Every change to books or title passes through onListChanged, which refreshes the
 * count hint and the add and submit buttons. submit sends a new list whole but an edit as the ids
 * added and removed, and either way the answer ends in onSubmitted on the main thread.
 */
package com.qq.reader.module.booklist.editbooklist.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.BookListEditManager;
import com.qq.reader.module.booklist.editbooklist.contract.BookListEditContract;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the book list being created or edited. A new list starts from the draft (if any) and is
 * submitted through {@link BookListEditManager}, whose broadcast tells the result; an edited list
 * is loaded from the server (or handed in) and committed with the books added and removed.
 */
public class BookListEditPresenterImpl implements BookListEditContract.BookListEditPresenter {
    /** The longest title and description (emoticons count as one). */
    static final int TITLE_LIMIT = 20;
    static final int DESCRIPTION_LIMIT = 200;
    static final int REASON_LIMIT = 500;
    static final int DEFAULT_MAX_BOOKS = 30;

    private final BookListEditContract.BookListEditView mView;
    private BookList mBookList;
    /**
     * Book ids at load time in edit mode. submit diffs against them.
     */
    private final List<Long> mOriginalBookIds = new ArrayList<>();
    /**
     * Chooses the commit path in submit, and decides whether pause saves a draft.
     */
    private boolean mIsEdit;
    /**
     * Set by every user edit and cleared on load and after a successful save. onBack asks before
     * leaving while it is set.
     */
    private boolean mChanged;
    /**
     * True from submit until onSubmitted. It blocks a second submit, keeps the submit button off
     * and stops pause from saving a draft.
     */
    private boolean mSubmitting;
    private boolean mNeedJumpBookList;
    /**
     * Kept unless a positive value comes from initNewBookList or from the loaded list.
     */
    private int mMaxBookNum = DEFAULT_MAX_BOOKS;
    /**
     * Registered only in create mode, at most once, and released by destroy.
     */
    private BroadcastReceiver mCommitReceiver;
    /** Answers of the task layer come on its threads; the screen hears them on the main one. */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BookListEditPresenterImpl(BookListEditContract.BookListEditView view) {
        mView = view;
    }

    @Override
    public void initNewBookList(int maxBookNum, boolean needJumpBookList) {
        mIsEdit = false;
        mNeedJumpBookList = needJumpBookList;
        // A zero or negative maxBookNum keeps the current limit.
        if (maxBookNum > 0) {
            mMaxBookNum = maxBookNum;
        }
        BookList draft = BookListEditManager.getInstance().loadDraft();
        // A draft is reused only if its id is zero or less. Any other draft, or no draft, gives an
        // empty list.
        mBookList = draft != null && draft.getId() <= 0 ? draft : new BookList();
        showList();
        // Only the create path listens, since an edit's result comes back through the callback
        // passed in submit.
        registerCommitReceiver();
    }

    @Override
    public void loadBookList(BookList bookList, long bookListId) {
        mIsEdit = true;
        // A list handed in is used as it is, with no request.
        if (bookList != null) {
            setEditedList(bookList);
            return;
        }
        mView.setListVisible(false);
        mView.setLoadingFailedVisible(false);
        mView.setLoadingVisible(true);
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                // Parsed on the task's thread. Only the result is posted to the main thread.
                final BookList loaded = parseDetail(json);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingVisible(false);
                        if (loaded == null) {
                            mView.setLoadingFailedVisible(true);
                        } else {
                            setEditedList(loaded);
                        }
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingVisible(false);
                        mView.setLoadingFailedVisible(true);
                    }
                });
            }
        });
        task.setUrl(AppConfig2.BOOK_LIST_DETAIL_URL + bookListId);
        TaskScheduler.getInstance().addTask(task);
    }

    /** The list in the server's detail reply, or null when the reply is not one. */
    static BookList parseDetail(String json) {
        // Any parse error, including a malformed book entry, makes the whole reply count as
        // failed.
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.optInt("code", -1) != 0) {
                return null;
            }
            BookList list = new BookList();
            // Only the id, title, intro and the book fields below are read from the reply.
            list.setId(obj.optLong("id"));
            list.setTitle(obj.optString("title"));
            list.setDescription(obj.optString("intro"));
            ArrayList<BookListBook> books = new ArrayList<>();
            JSONArray array = obj.optJSONArray("books");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject b = array.getJSONObject(i);
                BookListBook book = new BookListBook();
                book.setBookId(b.optLong("bid"));
                book.setType(b.optInt("bookType"));
                book.setTitle(b.optString("title"));
                book.setAuthor(b.optString("author"));
                book.setIntro(b.optString("intro"));
                book.setRecommendReason(b.optString("reason"));
                // Each book's key is built from its type and id, as the search presenter does.
                book.setKey(BookListBook.buildKey(book.getType(), book.getBookId()));
                books.add(book);
            }
            list.setBooks(books);
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    private void setEditedList(BookList bookList) {
        mBookList = bookList;
        // The starting ids are captured before any edit, as the base for the added and deleted
        // diff in submit.
        mOriginalBookIds.clear();
        for (BookListBook book : bookList.getBooks()) {
            mOriginalBookIds.add(book.getBookId());
        }
        if (bookList.getMaxAddBooksNum() > 0) {
            mMaxBookNum = bookList.getMaxAddBooksNum();
        }
        showList();
    }

    private void showList() {
        mView.setLoadingVisible(false);
        mView.setLoadingFailedVisible(false);
        mView.setListVisible(true);
        mView.setTitleText(mBookList.getTitle());
        mView.setDesText(mBookList.getDescription());
        // Loading or resetting the list is not a user change.
        mChanged = false;
        onListChanged();
    }

    private void onListChanged() {
        int count = getBookCount();
        mView.setAddBookHint("已添加" + count + "本，最多" + mMaxBookNum + "本");
        // The add button turns off once the count reaches the limit. Submit needs a non-empty
        // title, at least one book and no submit under way.
        mView.setAddBookEnabled(count < mMaxBookNum);
        mView.setSubmitEnabled(!TextUtils.isEmpty(mBookList.getTitle()) && count > 0 && !mSubmitting);
        mView.notifyListChanged();
    }

    @Override
    public void onTitleChanged(String title) {
        if (mBookList == null || TextUtils.equals(title, mBookList.getTitle())) {
            return;
        }
        mBookList.setTitle(title);
        mChanged = true;
        onListChanged();
    }

    @Override
    public void onDescriptionChanged(String description) {
        if (mBookList == null || TextUtils.equals(description, mBookList.getDescription())) {
            return;
        }
        // Unlike a title change, this does not refresh the buttons, since the description plays no
        // part in them.
        mBookList.setDescription(description);
        mChanged = true;
    }

    @Override
    public boolean canInputTitle() {
        // The check uses <, so input stops once the length reaches the limit. With no list loaded,
        // input is allowed.
        return mBookList == null || EmotionHelper.getTextLength(mBookList.getTitle()) < TITLE_LIMIT;
    }

    @Override
    public boolean canInputDescription() {
        return mBookList == null || EmotionHelper.getTextLength(mBookList.getDescription()) < DESCRIPTION_LIMIT;
    }

    @Override
    public void onAddBookClick() {
        // For example, a limit of 30 with 28 books leaves room 2, and the add page is opened for
        // at most 2.
        int room = mMaxBookNum - getBookCount();
        if (room <= 0) {
            mView.showToastText("书单最多" + mMaxBookNum + "本书");
            return;
        }
        mView.showAddBookPage(room);
    }

    @Override
    public ArrayList<BookListBook> getAddedBooks() {
        return mBookList == null ? new ArrayList<BookListBook>() : new ArrayList<>(mBookList.getBooks());
    }

    @Override
    public void onBooksAdded(ArrayList<BookListBook> books) {
        if (books == null || mBookList == null) {
            return;
        }
        for (BookListBook book : books) {
            // Books beyond the room are dropped without notice, and books already in the list are
            // skipped. The limit holds even if the add page returned more.
            if (getBookCount() >= mMaxBookNum) {
                break;
            }
            if (!mBookList.getBooks().contains(book)) {
                mBookList.getBooks().add(book);
                mChanged = true;
            }
        }
        onListChanged();
    }

    @Override
    public int getBookCount() {
        return mBookList == null ? 0 : mBookList.getBooks().size();
    }

    @Override
    public void bindItem(int position, BookListEditContract.ItemView itemView) {
        // position indexes the list's books directly, so it must be below getBookCount.
        itemView.bind(mBookList.getBooks().get(position));
    }

    @Override
    public void removeBook(long bookId) {
        // Loops over a copy so that removing from the real list doesn't break the iteration. Every
        // book with that id is removed.
        for (BookListBook book : new ArrayList<>(mBookList.getBooks())) {
            if (book.getBookId() == bookId) {
                mBookList.getBooks().remove(book);
                mChanged = true;
            }
        }
        onListChanged();
    }

    @Override
    public boolean updateRecommendReason(long bookId, String reason) {
        // Unlike the title, a reason of exactly the limit is accepted. Only a longer one is
        // refused with a toast and returns false.
        if (EmotionHelper.getTextLength(reason) > REASON_LIMIT) {
            mView.showToastText("推荐语最多" + REASON_LIMIT + "字");
            return false;
        }
        for (BookListBook book : mBookList.getBooks()) {
            if (book.getBookId() == bookId) {
                book.setRecommendReason(reason);
                mChanged = true;
            }
        }
        return true;
    }

    @Override
    public void submit() {
        if (mBookList == null || mSubmitting) {
            return;
        }
        // The title is trimmed for this check, so a title of only spaces is refused here.
        if (TextUtils.isEmpty(mBookList.getTitle() == null ? null : mBookList.getTitle().trim())) {
            mView.showToastText("请填写书单标题");
            return;
        }
        if (getBookCount() == 0) {
            mView.showToastText("请至少添加一本书");
            return;
        }
        // The flag and button state are set before either commit path starts, so a second tap
        // returns at the top.
        mSubmitting = true;
        mView.setSubmitProgress(true);
        mView.setSubmitEnabled(false);
        if (!mIsEdit) {
            BookListEditManager.getInstance().submitBookList(mBookList);
            return;
        }
        // The diff is by id. With original ids [1, 2, 3] and current ids [2, 3, 4], added is [4]
        // and deleted is [1]; the list itself is sent as well.
        List<Long> now = new ArrayList<>();
        for (BookListBook book : mBookList.getBooks()) {
            now.add(book.getBookId());
        }
        List<Long> added = new ArrayList<>(now);
        added.removeAll(mOriginalBookIds);
        List<Long> deleted = new ArrayList<>(mOriginalBookIds);
        deleted.removeAll(now);
        BookListEditManager.getInstance().submitBookList(mBookList, added, deleted, new BookListEditManager.CommitCallback() {
            @Override
            public void onCommitResult(final int retCode, final String retMsg) {
                // Posted so onSubmitted runs on the main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSubmitted(retCode, retMsg);
                    }
                });
            }

            @Override
            public void onCommitError() {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A connection error is reported as code -1 with the network-unavailable
                        // text.
                        onSubmitted(-1, ReaderApplication.getApplicationImp().getString(R.string.net_not_available));
                    }
                });
            }
        });
    }

    private void onSubmitted(int retCode, String retMsg) {
        mSubmitting = false;
        mView.setSubmitProgress(false);
        // Code 0 is success, and clearing mChanged means onBack no longer asks. Any other code
        // shows the message, or a default text when the message is empty, and onListChanged turns
        // submit back on.
        if (retCode == 0) {
            mChanged = false;
            mView.onSaveSuccess(mBookList, mNeedJumpBookList);
        } else {
            mView.showToastText(TextUtils.isEmpty(retMsg) ? "提交失败" : retMsg);
            onListChanged();
        }
    }

    private void registerCommitReceiver() {
        if (mCommitReceiver != null) {
            return;
        }
        mCommitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive while nothing is being submitted are ignored, as are
                // broadcasts marked as edit results; the edit path hears its result through its
                // callback.
                if (!mSubmitting || intent.getBooleanExtra("isEditBookListCommitResultMsg", false)) {
                    return;
                }
                BookList result = intent.getParcelableExtra("bookList");
                // The server's id and status are copied onto the list before onSaveSuccess hands
                // it to the view. A missing result code counts as -1.
                if (result != null) {
                    mBookList.setId(result.getId());
                    mBookList.setStatus(result.getStatus());
                }
                onSubmitted(intent.getIntExtra("bookListCommitResult", -1),
                        intent.getStringExtra("bookListCommitResultMsg"));
            }
        };
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp())
                .registerReceiver(mCommitReceiver, new IntentFilter("bookListCommitResult"));
    }

    @Override
    public void onBack() {
        if (mChanged) {
            mView.showExitDialog();
        } else {
            mView.finish();
        }
    }

    @Override
    public void pause() {
        // A draft is saved only for a new list, and not during a submit.
        if (!mIsEdit && mBookList != null && !mSubmitting) {
            BookListEditManager.getInstance().saveDraft(mBookList);
        }
    }

    @Override
    public void destroy() {
        // Pairs with the registration in initNewBookList. Without it the receiver would outlive
        // the screen.
        if (mCommitReceiver != null) {
            LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).unregisterReceiver(mCommitReceiver);
            mCommitReceiver = null;
        }
    }
}
