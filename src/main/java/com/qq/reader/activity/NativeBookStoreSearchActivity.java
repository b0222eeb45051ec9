package com.qq.reader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.search.NativePageFragmentForSearch;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

/**
 * The store's search: a search box and one result tab per kind (books, comics, audio, book
 * lists), each a {@link NativePageFragmentForSearch} that loads when it is first shown. Opened
 * with the extra "searchkey" (JumpUtil.openSearch) it searches at once.
 */
public class NativeBookStoreSearchActivity extends ReaderBaseActivity {
    /** The action tag of each tab, in tab order. */
    private static final String[] TAB_TAGS = {"book", "comic", "listen", "booklist"};
    private static final int[] TAB_IDS = {R.id.search_tab_book, R.id.search_tab_comic,
            R.id.search_tab_listen, R.id.search_tab_booklist};

    private EditText mSearchEdit;
    private View mTabBar;
    private View mFilterBar;
    private String mKeyword;
    private int mCurTab;
    private final NativePageFragmentForSearch[] mFragments = new NativePageFragmentForSearch[TAB_TAGS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_bookstore_search_activity);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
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
                startSearch(mSearchEdit.getText().toString(), "");
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(v.getText().toString(), "");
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
        mTabBar.setVisibility(View.GONE);
        String key = getIntent().getStringExtra("searchkey");
        if (!TextUtils.isEmpty(key)) {
            mSearchEdit.setText(key);
            startSearch(key, "");
        }
    }

    /** Searches the key in every tab anew, showing the current tab. */
    public void startSearch(String key, String from) {
        if (key == null || TextUtils.isEmpty(key.trim())) {
            return;
        }
        mKeyword = key.trim();
        if (!mKeyword.equals(mSearchEdit.getText().toString())) {
            mSearchEdit.setText(mKeyword);
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (mFragments[i] != null) {
                transaction.remove(mFragments[i]);
                mFragments[i] = null;
            }
        }
        transaction.commitNowAllowingStateLoss();
        mTabBar.setVisibility(View.VISIBLE);
        showTab(mCurTab);
    }

    private void showTab(int index) {
        if (mKeyword == null) {
            return;
        }
        mCurTab = index;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (mFragments[i] != null && i != index) {
                transaction.hide(mFragments[i]);
            }
        }
        NativePageFragmentForSearch fragment = mFragments[index];
        if (fragment == null) {
            Bundle data = new Bundle();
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
            if (fragment.getSearchTabInfo() != null) {
                updateSearchTab(fragment.getSearchTabInfo());
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** The fragment of the tab on screen. */
    public NativePageFragmentForSearch getCurrentFragment() {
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
