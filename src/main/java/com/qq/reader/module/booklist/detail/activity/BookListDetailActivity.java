/*
 * Hosts the book-list detail page inside the store's two-level activity frame. Before the base
 * setup runs it makes sure the intent names this page, and after it, it fills an empty title. The
 * page's cards call back into it. A tap on the drumstick tag opens the book-list square. A choice
 * on the category strip makes the held detail page show that category and tells the page fragment
 * to refresh.
 */
package com.qq.reader.module.booklist.detail.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.booklist.detail.widget.HorizontalSizer;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.ixlefen.fangtang.R;

/**
 * A book list's detail screen (extra "bookListId"): the {@link BookListDetailPage}. Its cards hand
 * it the drumstick tag's clicks and the category strip's choice.
 */
public class BookListDetailActivity extends NativeBookStoreTwoLevelActivity
        implements View.OnClickListener, HorizontalSizer.OnItemSelectedListener {
    public static final String PAGE_NAME = "booklist_detail";

    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // This runs only when extras exist and no page name is set yet. putExtras writes the
        // changed bundle back into the intent before super.initView runs.
        if (extras != null && extras.getString(JumpUtil.KEY_JUMP_PAGENAME) == null) {
            extras.putString(JumpUtil.KEY_JUMP_PAGENAME, PAGE_NAME);
            getIntent().putExtras(extras);
        }
        super.initView(savedInstanceState);
        // Falls back to the fixed title only when the base setup left the title empty.
        if (mTitleView != null && mTitleView.getText().length() == 0) {
            mTitleView.setText(R.string.booklist_detail_title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.booklist_detail_tag) {
            // the drumstick tag: the lists ranked by drumsticks
            JumpUtil.openBookListSquare(this, 2, null);
        }
    }

    @Override
    public void onItemSelected(int categoryId, int position) {
        // Any other held page ignores the choice.
        if (!(mHoldPage instanceof BookListDetailPage)) {
            return;
        }
        ((BookListDetailPage) mHoldPage).showCategory(categoryId);
        Fragment fragment = getPageFragment();
        if (fragment instanceof NativeCommonFragment) {
            ((NativeCommonFragment) fragment).notifyData();
        }
    }
}
