/*
 * Runs the store's search screen, which has a box with a drop-down of suggestions and a bar of
 * result tabs whose pages are NativePageFragmentForSearch fragments kept in mFragments by tab
 * index. Typing goes from afterTextChanged to showSuggestions, which fills the adapter from local
 * data at once and then adds server words through addServerSuggestions once a network task
 * answers. A pick, the button, the keyboard's search action or the "searchkey" extra all go to
 * startSearch, which drops every tab's fragment and calls showTab. showTab builds a fragment for a
 * tab only when that tab is first shown after a search. mKeyword, mCurTab and mFragments are the
 * state these methods share.
 */
package com.qq.reader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.search.AbsSearchWords;
import com.qq.reader.module.bookstore.search.DropDownEditText;
import com.qq.reader.module.bookstore.search.SearchData;
import com.qq.reader.module.bookstore.search.SearchHistory;
import com.qq.reader.module.bookstore.search.SearchWordsAdapter;
import com.qq.reader.module.bookstore.search.NativePageFragmentForSearch;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The store's search: a search box and one result tab per kind (books, comics, audio, book
 * lists), each a {@link NativePageFragmentForSearch} that loads when it is first shown. Typing
 * shows suggestions (the keyword itself, books of the shelf, the server's words; the history when
 * the box is empty). Opened with the extra "searchkey" (JumpUtil.openSearch) it searches at once.
 */
public class NativeBookStoreSearchActivity extends ReaderBaseActivity {
    /** The action tag of each tab, in tab order. */
    private static final String[] TAB_TAGS = {"book", "comic", "listen", "booklist"};
    /**
     * Views of the tabs, in the same order as TAB_TAGS, so one index picks the tab view, its tag,
     * its slot in mFragments and the value of mCurTab.
     */
    private static final int[] TAB_IDS = {R.id.search_tab_book, R.id.search_tab_comic,
            R.id.search_tab_listen, R.id.search_tab_booklist};

    private DropDownEditText mSearchEdit;
    private SearchWordsAdapter mWordsAdapter;
    /**
     * True only while startSearch writes the keyword into the box, so afterTextChanged skips that
     * change and sends no suggestion request for it.
     */
    private boolean mSettingText;
    private View mTabBar;
    private View mFilterBar;
    /**
     * Null until the first search, and showTab does nothing while it is null.
     */
    private String mKeyword;
    private int mCurTab;
    /**
     * One fragment per tab, null until that tab is shown after the latest search; startSearch
     * clears every slot.
     */
    private final NativePageFragmentForSearch[] mFragments = new NativePageFragmentForSearch[TAB_TAGS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_bookstore_search_activity);
        mSearchEdit = (DropDownEditText) findViewById(R.id.search_edit);
        mWordsAdapter = new SearchWordsAdapter(this);
        mWordsAdapter.setWords(new ArrayList<AbsSearchWords>());
        // The adapter starts with an empty list so the drop-down has something to bind before the
        // first keystroke.
        mSearchEdit.setSuggestions((ListView) findViewById(R.id.search_suggest_list), mWordsAdapter);
        mSearchEdit.setOnSuggestionPickedListener(new DropDownEditText.OnSuggestionPickedListener() {
            @Override
            public void onSuggestionPicked(int position, CharSequence text) {
                // Position indexes the adapter's current list, which may include server words
                // appended after the drop-down opened.
                AbsSearchWords word = (AbsSearchWords) mWordsAdapter.getItem(position);
                if (word != null) {
                    startSearch(word.getKeyWord(), "suggest");
                }
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mSettingText) {
                    // Leading and trailing spaces are trimmed, so a box holding only spaces counts
                    // as empty and shows the history.
                    showSuggestions(s.toString().trim());
                }
            }
        });
        mTabBar = findViewById(R.id.search_tab_bar);
        mFilterBar = findViewById(R.id.search_filter_bar);
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startSearch trims the text and ignores blank text, so the button does nothing on
                // an empty box.
                startSearch(mSearchEdit.getText().toString(), "");
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(v.getText().toString(), "");
                    // Returning true consumes the search action; other editor actions fall through
                    // to the default handling.
                    return true;
                }
                return false;
            }
        });
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        // The tab bar stays hidden until startSearch runs for the first time.
        mTabBar.setVisibility(View.GONE);
        String key = getIntent().getStringExtra("searchkey");
        // An empty or missing extra just leaves the screen waiting for input.
        if (!TextUtils.isEmpty(key)) {
            startSearch(key, "");
        }
    }

    /** The suggestions for the typed keyword: the history when it is empty. */
    private void showSuggestions(final String key) {
        // The adapter remembers the key, and addServerSuggestions later checks it to drop late
        // replies.
        mWordsAdapter.setKeyword(key);
        if (TextUtils.isEmpty(key)) {
            // For an empty box the saved history replaces the list, and the drop-down opens only
            // if that history has entries.
            mWordsAdapter.setWords(SearchHistory.load(this));
            mWordsAdapter.notifyDataSetChanged();
            if (mWordsAdapter.getCount() > 0) {
                mSearchEdit.showDropDown();
            } else {
                mSearchEdit.dismissDropDown();
            }
            return;
        }
        final ArrayList<AbsSearchWords> words = new ArrayList<>();
        // The typed keyword itself is always the first suggestion.
        words.add(new SearchData(key, 0));
        for (Mark mark : MarkDao.getInstance().getAllMarks()) {
            // String.contains is case-sensitive, so typing "abc" matches a shelf book named
            // "xabcx" but not one named "ABC".
            if (mark.getBookName() != null && mark.getBookName().contains(key)) {
                SearchData shelfBook = new SearchData(mark.getBookName(), 13);
                // The Mark rides along on the suggestion in its mTag.
                shelfBook.mTag = mark;
                words.add(shelfBook);
            }
        }
        mWordsAdapter.setWords(words);
        mWordsAdapter.notifyDataSetChanged();
        mSearchEdit.showDropDown();
        // A new request goes out on every change, and replies may arrive out of order; the result
        // is posted to mHandler so the adapter is changed on the main thread.
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, final String json, long time) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addServerSuggestions(key, json);
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
            }
        });
        task.setUrl(AppConfig2.SEARCH_SUGGEST_URL + "key=" + Uri.encode(key));
        TaskScheduler.getInstance().addTask(task);
    }

    /** Appends the server's words, if the box still holds the key they are for. */
    private void addServerSuggestions(String key, String json) {
        // A reply is dropped unless the box and the adapter still hold its key; if "ab" is typed
        // and then "abc", the late reply for "ab" is ignored.
        if (!key.equals(mSearchEdit.getText().toString().trim()) || !key.equals(mWordsAdapter.getKeyword())) {
            return;
        }
        try {
            JSONArray list = new JSONObject(json).optJSONArray("words");
            // The current list is copied and the server words are appended, so the keyword and
            // shelf entries stay at the top.
            ArrayList<AbsSearchWords> words = new ArrayList<>(mWordsAdapter.getWords());
            for (int i = 0; list != null && i < list.length(); i++) {
                words.add(SearchData.parse(list.getJSONObject(i)));
            }
            mWordsAdapter.setWords(words);
            mWordsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // a reply that is not the words list leaves the local suggestions
        }
    }

    /** Searches the key in every tab anew, showing the current tab. */
    public void startSearch(String key, String from) {
        // Null and blank keys are ignored, which leaves the current results on screen.
        if (key == null || TextUtils.isEmpty(key.trim())) {
            return;
        }
        mKeyword = key.trim();
        // The box is written only when its text differs from the trimmed key, and mSettingText
        // keeps that write from reopening the drop-down.
        if (!mKeyword.equals(mSearchEdit.getText().toString())) {
            mSettingText = true;
            mSearchEdit.setText(mKeyword);
            mSettingText = false;
        }
        mSearchEdit.dismissDropDown();
        SearchHistory.add(this, mKeyword);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every tab's fragment is removed so that each tab loads again for the new key, not just
        // the visible one.
        for (int i = 0; i < mFragments.length; i++) {
            if (mFragments[i] != null) {
                transaction.remove(mFragments[i]);
                mFragments[i] = null;
            }
        }
        // The removal commits at once, before showTab adds the new fragment in its own
        // transaction.
        transaction.commitNowAllowingStateLoss();
        mTabBar.setVisibility(View.VISIBLE);
        // The tab the user last chose is kept across searches, and the first search shows tab 0.
        showTab(mCurTab);
    }

    private void showTab(int index) {
        // Tab clicks before any search do nothing.
        if (mKeyword == null) {
            return;
        }
        mCurTab = index;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            // Fragments of other tabs are only hidden, so switching back keeps their loaded
            // results.
            if (mFragments[i] != null && i != index) {
                transaction.hide(mFragments[i]);
            }
        }
        NativePageFragmentForSearch fragment = mFragments[index];
        if (fragment == null) {
            Bundle data = new Bundle();
            // The key is URI-encoded before it goes into the fragment's data.
            data.putString("searchkey", Uri.encode(mKeyword));
            data.putString(BookClubJump.KEY_ACTIONTAG, TAB_TAGS[index]);
            data.putString(BookClubJump.KEY_JUMP_PAGENAME, "search");
            data.putBoolean("fragment_show", true);
            HashMap<String, Object> args = new HashMap<>();
            args.put("key_data", data);
            fragment = new NativePageFragmentForSearch();
            fragment.setHashArguments(args);
            fragment.setCurPageIndex(index);
            fragment.setVisible(true);
            mFragments[index] = fragment;
            transaction.add(R.id.search_result_container, fragment);
        } else {
            transaction.show(fragment);
            // A fragment being shown again brings back its filter bar from the tab info it already
            // holds.
            if (fragment.getSearchTabInfo() != null) {
                updateSearchTab(fragment.getSearchTabInfo());
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** The fragment of the tab on screen. */
    public NativePageFragmentForSearch getCurrentFragment() {
        // This is null if no search has run yet or the current tab has not been shown since the
        // last search.
        return mFragments[mCurTab];
    }

    /** Hides the filter bar of the results (nothing to filter). */
    public void hideSearchTab() {
        mFilterBar.setVisibility(View.GONE);
    }

    /** Shows the filter bar for the current tab's results. */
    public void updateSearchTab(SearchTabInfo info) {
        mFilterBar.setVisibility(info != null ? View.VISIBLE : View.GONE);
    }

    public String getKeyword() {
        return mKeyword;
    }
}
