/*
 * Drives the book search used to add books to a list. Requests go through the task scheduler, and
 * every reply, success or failure, is posted to the main thread. Each search starts a new
 * BookListModel and replaces mModel, so replies meant for an older model are ignored. Each page's
 * books get a select state from stateOf, and every tap recomputes all states. Picks live in
 * mPicked until commit hands a copy back.
 */
package com.qq.reader.module.booklist.editbooklist.presenter;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.contract.BookListContract;
import com.qq.reader.module.booklist.editbooklist.model.BookListKeyword;
import com.qq.reader.module.booklist.editbooklist.model.BookListModel;
import com.qq.reader.module.booklist.editbooklist.view.BookListBookSearchCard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the store's books (the search's book tab, page by page) and keeps which results the
 * user picked. Books the list holds already can't be picked; no more than the limit can be.
 */
public class BookListBookSearchPresenter implements BookListContract.BookListPresenter {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BookListContract.BookListView mView;
    /**
     * Books the list already holds. They show as excluded and can't be picked.
     */
    private final ArrayList<BookListBook> mAdded = new ArrayList<>();
    private final ArrayList<BookListBook> mPicked = new ArrayList<>();
    /**
     * The limit counts held and picked books together.
     */
    private int mLimit = Integer.MAX_VALUE;
    private BookListModel mModel;
    /**
     * True while a page request is out, so loadPage never sends two at once.
     */
    private boolean mLoading;

    public BookListBookSearchPresenter(BookListContract.BookListView view) {
        mView = view;
    }

    @Override
    public void init(ArrayList<BookListBook> addedBooks, int countLimit) {
        mAdded.clear();
        if (addedBooks != null) {
            mAdded.addAll(addedBooks);
        }
        // A negative limit means no limit. A limit of 0 leaves every other result disabled.
        mLimit = countLimit < 0 ? Integer.MAX_VALUE : countLimit;
    }

    @Override
    public void loadSuggestions(final String keyword) {
        request(AppConfig2.SEARCH_SUGGEST_URL + "key=" + Uri.encode(keyword), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                List<BookListKeyword> words = new ArrayList<>();
                // The typed word always comes first with type 0, even when the request fails.
                words.add(new BookListKeyword(keyword, 0));
                JSONArray array = json == null ? null : json.optJSONArray("words");
                for (int i = 0; array != null && i < array.length(); i++) {
                    String word = array.optJSONObject(i).optString("keyword");
                    // Suggestions that are empty or equal to the typed word are skipped, so the
                    // typed word never shows twice.
                    if (!word.isEmpty() && !word.equals(keyword)) {
                        words.add(new BookListKeyword(word, 1));
                    }
                }
                if (mView != null) {
                    mView.showKeywords(words);
                }
            }
        });
    }

    @Override
    public void search(String keyword) {
        final BookListModel model = new BookListModel(keyword);
        mModel = model;
        // Cleared so the new search is not blocked by a page request of the previous one. The
        // model check in the reply then ignores that older request.
        mLoading = false;
        mView.setNoneVisible(false);
        mView.setLoadFailedVisible(false);
        mView.setLoadingVisible(true);
        loadPage(model, true);
    }

    @Override
    public void loadMore() {
        if (mModel != null && mModel.hasNextPage()) {
            loadPage(mModel, false);
        } else if (mModel != null) {
            mView.onBookListChanged(mModel);
        }
    }

    private void loadPage(final BookListModel model, final boolean first) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        String url = AppConfig2.SEARCH_RESULT_URL + "key=" + Uri.encode(model.getKeyword()) + "&actionTag=book&pageNo="
                + (model.getLoadedPages() + 1);
        request(url, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // A reply for a model that a newer search replaced changes nothing. mLoading stays
                // as the newer search set it.
                if (model != mModel || mView == null) {
                    return;
                }
                mLoading = false;
                if (first) {
                    mView.setLoadingVisible(false);
                }
                // A missing or non-zero code counts as a failure. On the first page it shows the
                // failed view; on a later page it only calls stopLoading.
                if (json == null || json.optInt("code", -1) != 0) {
                    if (first) {
                        mView.setLoadFailedVisible(true);
                    } else {
                        mView.stopLoading();
                    }
                    return;
                }
                List<BookListBook> books = new ArrayList<>();
                JSONArray cards = json.optJSONArray("cardlist");
                for (int i = 0; cards != null && i < cards.length(); i++) {
                    JSONObject card = cards.optJSONObject(i);
                    // Only entries of type book become results. Each book's fields are read from
                    // the keys adid, audioName, anchorName and intro, and its type is always 1.
                    if (card == null || !"book".equals(card.optString("type"))) {
                        continue;
                    }
                    BookListBook book = new BookListBook();
                    book.setBookId(card.optLong("adid"));
                    book.setType(1);
                    book.setTitle(card.optString("audioName"));
                    book.setAuthor(card.optString("anchorName"));
                    book.setIntro(card.optString("intro"));
                    book.setCoverUrl(DensityUtil.getBookCoverUrl(book.getBookId()));
                    book.setKey(BookListBook.buildKey(book.getType(), book.getBookId()));
                    books.add(book);
                }
                int[] states = new int[books.size()];
                for (int i = 0; i < states.length; i++) {
                    states[i] = stateOf(books.get(i));
                }
                // A missing or non-positive page count becomes 1, so such a search ends after its
                // first page.
                model.addPage(Math.max(1, json.optInt("pageCount", 1)), books, states);
                if (first) {
                    // Emptiness is judged by the model's card count. A first page whose entries
                    // were all skipped shows the none view.
                    if (model.size() == 0) {
                        mView.setNoneVisible(true);
                    } else {
                        mView.showBookList(model);
                    }
                } else {
                    mView.onBookListChanged(model);
                }
            }
        });
    }

    private int stateOf(BookListBook book) {
        // The order of checks matters: held beats picked, and picked beats the limit. With a limit
        // of 5, 3 held and 2 picked, every other result is disabled. Unpicking one makes them
        // selectable again.
        if (mAdded.contains(book)) {
            return BookListBookSearchCard.SELECT_STATE_BOOK_EXCLUDE;
        }
        if (mPicked.contains(book)) {
            return BookListBookSearchCard.SELECT_STATE_BOOK_SELECTED;
        }
        return mAdded.size() + mPicked.size() >= mLimit ? BookListBookSearchCard.SELECT_STATE_BOOK_DISABLE
                : BookListBookSearchCard.SELECT_STATE_BOOK_NO_SELECT;
    }

    @Override
    public void onBookClick(int position) {
        if (mModel == null || position < 0 || position >= mModel.size()) {
            return;
        }
        BookListBook book = mModel.getCard(position).getBookListBook();
        if (mAdded.contains(book)) {
            mView.showToast("书单中已有这本书");
            return;
        }
        if (mPicked.contains(book)) {
            mPicked.remove(book);
        } else if (mAdded.size() + mPicked.size() >= mLimit) {
            mView.showToast("最多添加" + mLimit + "本书");
            return;
        } else {
            mPicked.add(book);
        }
        // Every card is recomputed, since one pick or unpick can move all the other cards between
        // disabled and selectable.
        for (int i = 0; i < mModel.size(); i++) {
            BookListBookSearchCard card = mModel.getCard(i);
            card.setBookSelectState(stateOf(card.getBookListBook()));
        }
        mView.refreshList();
    }

    @Override
    public void commit() {
        // Passes a copy, so later changes to mPicked don't reach the result.
        mView.finishWithResult(new ArrayList<>(mPicked));
    }

    @Override
    public void destroy() {
        mView = null;
        mModel = null;
    }

    private interface Reply {
        void onReply(JSONObject json);
    }

    private void request(String url, final Reply reply) {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                JSONObject obj;
                try {
                    obj = new JSONObject(json);
                } catch (Exception e) {
                    obj = null;
                }
                post(reply, obj);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                post(reply, null);
            }
        });
        task.setUrl(url);
        TaskScheduler.getInstance().addTask(task);
    }

    private void post(final Reply reply, final JSONObject json) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the runnable runs, so a reply arriving after
                // destroy is dropped.
                if (mView != null) {
                    reply.onReply(json);
                }
            }
        });
    }
}
