/*
 * Parses one book list from the card's JSON into a BookList, gives it to the SingleBookListInfo
 * view when bound, and opens that list's detail screen by id on a tap.
 */
package com.qq.reader.module.booklist.square.card;

import android.view.View;

import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * One book list in a list of book lists (the square, the lists that contain a book): its title,
 * intro and creator; a tap opens the list.
 */
public class BookListSquareCommonCard extends BaseCard {
    private BookList mBookList;

    public BookListSquareCommonCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.booklist_square_common_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        BookList list = new BookList();
        // optLong yields 0 when "id" is missing or not a number, and the card then reports itself
        // invalid.
        list.setId(json.optLong("id"));
        list.setTitle(json.optString("title"));
        list.setIntro(json.optString("intro"));
        list.setCreatorName(json.optString("nickname"));
        list.setBookCount(json.optInt("bookCount"));
        mBookList = list;
        // The card id is the list id as text, e.g. 1234 becomes "1234"; it is set even when the id
        // is 0.
        setCardId(String.valueOf(list.getId()));
        return list.getId() != 0;
    }

    @Override
    public void attachView() {
        // The cast requires the layout to hold a SingleBookListInfo under this id.
        SingleBookListInfo info = (SingleBookListInfo) getRootView().findViewById(R.id.single_book_list_info);
        info.setBookListInfo(mBookList);
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no event listener a tap does nothing, since the detail screen is started
                // from the listener's activity.
                if (getEvnetListener() != null) {
                    JumpUtil.openBookListDetail(getEvnetListener().getFromActivity(), mBookList.getId(), null);
                }
            }
        });
    }
}
