/*
 * Shows the first parsed book list in the single slot of its layout and opens that list's detail
 * page when the slot is tapped. setContentInfo and onClick both use index 0 of the same
 * mBookLists.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.SingleBookListForInfoStream;
import com.ixlefen.fangtang.R;

import java.util.List;

public class FeedBookListSingleCard extends FeedBookListBaseCard implements View.OnClickListener {

    public FeedBookListSingleCard(NativePage bindPage, String eventCode) {
        super(bindPage, eventCode);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_booklist_single_stream_card;
    }

    @Override
    public void setContentInfo(List<BookList> bookList) {
        if (bookList != null) {
            SingleBookListForInfoStream singleBookListForInfoStream = (SingleBookListForInfoStream) ViewUtils.findView(getRootView(), R.id.single_book_info1);
            // If the layout lacks the slot view, nothing is shown and no listener is set.
            if (singleBookListForInfoStream != null) {
                // An empty list hides the slot and attaches no listener to it.
                if (bookList.size() > 0) {
                    singleBookListForInfoStream.setVisibility(View.VISIBLE);
                    singleBookListForInfoStream.setBookListInfo(bookList.get(0));

                    singleBookListForInfoStream.setOnClickListener(this);
                } else {
                    singleBookListForInfoStream.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public String getType() {
        // The single type lets parseData succeed with just one book list; any extra entries are
        // parsed but never shown.
        return BOOKLIST_SIGNLE_TYPE;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.single_book_info1:
                // The listener is set only on a filled slot, so index 0 names the list shown
                // there.
                JumpUtil.openBookListDetail(getEvnetListener().getFromActivity(), mBookLists.get(0).getId(), null);
                break;
            default:
                break;
        }
    }
}
