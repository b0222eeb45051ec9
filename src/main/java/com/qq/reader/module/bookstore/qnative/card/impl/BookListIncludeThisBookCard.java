/*
 * Parses up to three book-list entries from a JSON card payload and shows them as rows with an
 * optional "more" link. parseData fills mBookLists, hasMore and moreQurl. attachView then shows
 * one row per parsed list, hides missing rows with their dividers, and sends statistics events
 * that depend on the hosting page type. Row taps reach onClick, which records a click event and
 * opens the detail screen of the list bound to that row. The row views must carry the ids that
 * onClick checks, because a row's id decides which list index is opened.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.BookDetailPage;
import com.qq.reader.module.comic.page.ComicPage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListIncludeThisBookCard extends BaseCard implements View.OnClickListener
{

    /**
     * Filled by parseData and read by attachView and onClick; a row's index here matches its slot
     * number minus one.
     */
    private List<BookList> mBookLists = new ArrayList<BookList>();
    /**
     * Only the value 1 shows the more view; a missing key gives 0 and hides it.
     */
    private int hasMore = 0;


	  /**
	   * Link opened by the more view, taken as given from the payload.
	   */
	  private String moreQurl = "";
    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_booklist_with_thisbook;
    }


    public BookListIncludeThisBookCard(NativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Clearing first keeps a repeated parse from adding sheets on top of an earlier result.
        mBookLists.clear();
        hasMore = jsonObject.optInt("hasMore");
        JSONArray jsonArray = jsonObject.optJSONArray("bookSheet");
        moreQurl = jsonObject.optString("moreQurl");
        for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject sheetObject = jsonArray.optJSONObject(i);
            BookList bookList = new BookList();
            bookList.setId(sheetObject.optLong("id"));
            bookList.setName(sheetObject.optString("sheetName"));
            bookList.setIntro(sheetObject.optString("sheetIntro"));
            JSONObject creatorJson = sheetObject.optJSONObject("creator");
            // A sheet without a creator object stops parsing and returns false, and sheets added
            // before it stay in mBookLists.
            if (creatorJson == null)
                return false;

            bookList.setCreatorName(creatorJson.optString("name"));
            bookList.setCreatorIcon(creatorJson.optString("icon"));
            bookList.setStoreNum(sheetObject.optString("storeNum"));
            bookList.setBookNum(sheetObject.optInt("bookNum"));


            JSONArray bookJsonArray = sheetObject.optJSONArray("bids");
            ArrayList<BookListBook> bookListBooks = new ArrayList<BookListBook>();
            // Each entry under bids keeps only its book id and type; other fields are not read.
            for (int j = 0; j < bookJsonArray.length(); ++j)
            {
                JSONObject bookJson = bookJsonArray.optJSONObject(j);
                BookListBook book = new BookListBook();
                book.setBookId(bookJson.optLong("bid"));
                book.setType(bookJson.optInt("type"));
                bookListBooks.add(book);
            }
            bookList.setBooks(bookListBooks);

            mBookLists.add(bookList);
        }
        // Reports success only when at least one sheet was parsed, so an empty bookSheet array
        // returns false.
        return mBookLists.size() > 0;
    }

    @Override
    public void attachView() {
        TextView titleName = (TextView) ViewUtils.findView(getRootView(), R.id.title_name);
        titleName.setText("收录了本书的书单");
        View divider = ViewUtils.findView(getRootView(), R.id.title_divider);
        divider.setVisibility(View.GONE);
        SingleBookListInfoInBookDetail singleBookInfo1 = (SingleBookListInfoInBookDetail) ViewUtils.findView(getRootView(), R.id.single_book_info1);
        SingleBookListInfoInBookDetail singleBookInfo2 = (SingleBookListInfoInBookDetail) ViewUtils.findView(getRootView(), R.id.single_book_info2);
        SingleBookListInfoInBookDetail singleBookInfo3 = (SingleBookListInfoInBookDetail) ViewUtils.findView(getRootView(), R.id.single_book_info3);

        // Each slot is shown and wired only when its list exists; for example, with two lists,
        // slots 1 and 2 are bound and slot 3 is hidden.
        if (mBookLists.size() >= 1) {
            singleBookInfo1.setVisibility(View.VISIBLE);
            singleBookInfo1.setBookListInfo(mBookLists.get(0));
            singleBookInfo1.setOnClickListener(this);
        } else {
            singleBookInfo1.setVisibility(View.GONE);
        }

        if (mBookLists.size() >= 2) {
            singleBookInfo2.setVisibility(View.VISIBLE);
            singleBookInfo2.setBookListInfo(mBookLists.get(1));
            singleBookInfo2.setOnClickListener(this);
        } else {
            // The divider above a missing slot is hidden with it, so no separator is left after
            // the last visible row.
            ViewUtils.findView(getRootView(), R.id.divider_line_1).setVisibility(View.GONE);
            singleBookInfo2.setVisibility(View.GONE);
        }

        if (mBookLists.size() >= 3) {
            singleBookInfo3.setVisibility(View.VISIBLE);
            singleBookInfo3.setBookListInfo(mBookLists.get(2));
            singleBookInfo3.setOnClickListener(this);
        } else {
            ViewUtils.findView(getRootView(), R.id.divider_line_2).setVisibility(View.GONE);
            singleBookInfo3.setVisibility(View.GONE);
        }

        CardMoreView moreView = (CardMoreView) ViewUtils.findView(getRootView(), R.id.localstore_moreaction);
        // The exposure statistic for the more view is sent only on a book detail page, at the time
        // the card is attached.
        if (hasMore == 1) {
            if (getBindPage() instanceof BookDetailPage) {
                RDM.stat("event_D295", null, ReaderApplication.getApplicationImp());
            }
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getBindPage() instanceof BookDetailPage) {
                        RDM.stat("event_D296", null, ReaderApplication.getApplicationImp());
                    }
                    // Any exception from opening the link is caught and printed, so a bad link
                    // does not escape the click handler.
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), moreQurl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            moreView.setVisibility(View.GONE);
        }

        View topDivider = ViewUtils.findView(getRootView(), R.id.localstore_top_divider);
        View bottomDivider = ViewUtils.findView(getRootView(), R.id.localstore_bottom_divider);
        // A book detail page shows the top divider and a comic page shows the bottom one; on any
        // other page both dividers keep their layout state and no exposure event is sent.
        if (getBindPage() instanceof BookDetailPage) {
            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.GONE);
            RDM.stat("event_D293", null, ReaderApplication.getApplicationImp());
        } else if (getBindPage() instanceof ComicPage) {
            topDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.VISIBLE);
            RDM.stat("event_C296", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Sends a row-click statistic chosen by page type; other page types send nothing.
     */
    private void onClickStat() {
        if (getBindPage() instanceof BookDetailPage) {
            RDM.stat("event_D294", null, ReaderApplication.getApplicationImp());
        } else if (getBindPage() instanceof ComicPage) {
            RDM.stat("event_C297", null, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public void onClick(View view) {
        // The statistic is recorded before routing, for every click that reaches this handler.
        onClickStat();
        // Listeners are set only on slots that have a list, so the index used in each case is
        // always within mBookLists.
        switch (view.getId()) {
            case R.id.single_book_info1:
                JumpUtil.openBookListDetail(getEvnetListener().getFromActivity(), mBookLists.get(0).getId(), null);
                break;
            case R.id.single_book_info2:
                JumpUtil.openBookListDetail(getEvnetListener().getFromActivity(), mBookLists.get(1).getId(), null);
                break;
            case R.id.single_book_info3:
                JumpUtil.openBookListDetail(getEvnetListener().getFromActivity(), mBookLists.get(2).getId(), null);
                break;
        }
    }
}
