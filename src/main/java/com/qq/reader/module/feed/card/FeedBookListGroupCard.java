/*
 * Shows up to three parsed book lists in fixed slots of the group layout, each slot opening the
 * detail page of its own list when tapped. setContentInfo fills slot n from element n-1 and hides
 * a slot, plus the divider before it, when the list is shorter. onClick maps the tapped slot id
 * back to the same index in mBookLists. Because attachView passes mBookLists itself, the indices
 * on both paths refer to the same entries.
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

public class FeedBookListGroupCard extends FeedBookListBaseCard implements View.OnClickListener{
    public FeedBookListGroupCard(NativePage bindPage, String eventCode) {
        super(bindPage, eventCode);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_booklist_group_stream_card;
    }

    @Override
    public void setContentInfo(List<BookList> bookList) {
        // A null or empty list leaves every slot as the layout inflated it.
        if (bookList != null && bookList.size() > 0) {
            SingleBookListForInfoStream singleBookInfo1 = (SingleBookListForInfoStream) ViewUtils.findView(getRootView(), R.id.single_book_info1);
            SingleBookListForInfoStream singleBookInfo2 = (SingleBookListForInfoStream) ViewUtils.findView(getRootView(), R.id.single_book_info2);
            SingleBookListForInfoStream singleBookInfo3 = (SingleBookListForInfoStream) ViewUtils.findView(getRootView(), R.id.single_book_info3);
            if (bookList.size() >= 1) {
                singleBookInfo1.setVisibility(View.VISIBLE);
                singleBookInfo1.setBookListInfo(bookList.get(0));
                // The listener is attached here only to filled slots, so a tap reaches onClick
                // with an index that exists in the list.
                singleBookInfo1.setOnClickListener(this);
            } else {
                singleBookInfo1.setVisibility(View.GONE);
            }
            // With two lists, for example, slots one and two are shown while slot three and
            // divider_line_2 are hidden; with one list, divider_line_1 and slot two go as well.
            if (bookList.size() >= 2) {
                singleBookInfo2.setVisibility(View.VISIBLE);
                singleBookInfo2.setBookListInfo(bookList.get(1));
                singleBookInfo2.setOnClickListener(this);
            } else {
                ViewUtils.findView(getRootView(), R.id.divider_line_1).setVisibility(View.GONE);
                singleBookInfo2.setVisibility(View.GONE);
            }
            if (bookList.size() >= 3) {
                singleBookInfo3.setVisibility(View.VISIBLE);
                singleBookInfo3.setBookListInfo(bookList.get(2));
                singleBookInfo3.setOnClickListener(this);
            } else {
                ViewUtils.findView(getRootView(), R.id.divider_line_2).setVisibility(View.GONE);
                singleBookInfo3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getType() {
        // The group type makes parseData demand at least three book lists.
        return BOOKLIST_GROUP_TYPE;
    }

    @Override
    public void onClick(View v) {
        // Slot ids map to the same positions used in setContentInfo; clicks from any other id do
        // nothing.
        switch (v.getId()) {
            case R.id.single_book_info1:
                JumpUtil.openBookListDetail(getEvnetListener().getFromActivity(), mBookLists.get(0).getId(), null);
                break;
            case R.id.single_book_info2:
                JumpUtil.openBookListDetail(getEvnetListener().getFromActivity(), mBookLists.get(1).getId(), null);
                break;
            case R.id.single_book_info3:
                JumpUtil.openBookListDetail(getEvnetListener().getFromActivity(), mBookLists.get(2).getId(), null);
                break;
            default:
                break;
        }
    }
}
