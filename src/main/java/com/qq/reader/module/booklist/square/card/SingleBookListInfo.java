/*
 * A vertical LinearLayout that inflates its own child layout and keeps five text views.
 * setBookListInfo fills all of them from a BookList. The separate setters take CharSequence so a
 * caller can pass styled text, such as search highlights, after or instead of the plain values.
 * Intro, author and reason hide when empty; the title always stays visible.
 */
package com.qq.reader.module.booklist.square.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.module.booklist.common.BookList;
import com.ixlefen.fangtang.R;

/**
 * One book list in a list of them: its title, intro, creator, "n本 · n收藏" and the
 * recommendation line. The texts that a search highlights are set apart.
 */
public class SingleBookListInfo extends LinearLayout {
    private TextView mTitle;
    private TextView mIntro;
    private TextView mAuthor;
    private TextView mCount;
    private TextView mReason;

    public SingleBookListInfo(Context context) {
        super(context);
        init(context);
    }

    public SingleBookListInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors go through here, so the views exist whether the widget is built in code or
     * from XML. Passing true attaches the inflated children to this layout.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.single_book_list_info_layout, this, true);
        mTitle = (TextView) findViewById(R.id.book_list_info_title);
        mIntro = (TextView) findViewById(R.id.book_list_info_intro);
        mAuthor = (TextView) findViewById(R.id.book_list_info_author);
        mCount = (TextView) findViewById(R.id.book_list_info_count);
        mReason = (TextView) findViewById(R.id.book_list_info_reason);
    }

    /** Shows the whole list. */
    public void setBookListInfo(BookList bookList) {
        // The count line is set first, then the four texts; calling a setter afterwards replaces
        // the value it set.
        setBookListInfoWithoutTitleAndIntro(bookList);
        setBookListTittle(bookList.getName());
        setBookListIntro(bookList.getIntro());
        setBsAuthorName(bookList.getCreatorName());
        setRecommendReason(bookList.getRecommendDesc());
    }

    /** Shows the count and collect line; the other texts come from the setters. */
    public void setBookListInfoWithoutTitleAndIntro(BookList bookList) {
        // For 12 books and a storeNum of "30" the line reads "12本 · 30"; with an empty storeNum it
        // is just "12本".
        StringBuilder count = new StringBuilder().append(bookList.getBooksCount()).append("本");
        if (!TextUtils.isEmpty(bookList.getStoreNum())) {
            count.append(" · ").append(bookList.getStoreNum());
        }
        mCount.setText(count);
    }

    public void setBookListTittle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setBookListIntro(CharSequence intro) {
        setOrHide(mIntro, intro);
    }

    public void setBsAuthorName(CharSequence name) {
        setOrHide(mAuthor, name);
    }

    public void setRecommendReason(CharSequence reason) {
        setOrHide(mReason, reason);
    }

    /**
     * Empty or null text sets GONE so the line takes no space. Otherwise it sets VISIBLE, which
     * also restores a line that an earlier bind hid.
     */
    private static void setOrHide(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
