/*
 * Gives the note idea list its own empty view: an idea-guide title and text, a visible picture and
 * mode 1.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import com.ixlefen.fangtang.R;

public class NativePageFragmentForNoteIdeaList extends NativePageFragmentforOther {
    @Override
    protected void configEmptyView() {
        this.emptyView.setTitle(getResources().getString(R.string.empty_page_title_no_idea)).setContent(getResources().getString(R.string.empty_page_content_idea_guide)).setImageResource(R.drawable.empty06).setImageVisible(true).setMode(1);
    }
}
