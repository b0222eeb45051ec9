/*
 * Turns a feed JSON payload into a title, an intro and a list of BookList entries, then on attach
 * shows the title and hands the list to a subclass to draw. parseData must run before attachView,
 * since attachView reads the fields it fills. mBookLists is shared with subclasses, which use it
 * both to render rows and to look up ids on click. Subclasses choose the layout, the type string
 * and how rows are shown, and the type decides how many book lists a parse needs to succeed.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FeedBookListBaseCard extends FeedBaseCard {
    protected static final String BOOKLIST_SIGNLE_TYPE = "single";
    protected static final String BOOKLIST_GROUP_TYPE = "group";
    /**
     * Filled by parseData in the order of the data array, holding only items that carry ext_info;
     * subclasses read it by index.
     */
    protected List<BookList> mBookLists = new ArrayList<BookList>();
    private String title;
    private String intro;

    public FeedBookListBaseCard(NativePage bindPage, String eventCode) {
        super(bindPage, eventCode);
    }

    @Override
    public void attachView() {
        ((FeedTitleView) ViewUtils.findView(getRootView(), R.id.title)).setTitle(title, intro);
        setContentInfo(mBookLists);
    }

    public abstract void setContentInfo(List<BookList> bookList);

    @Override
    public abstract String getType();

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        boolean isok = true;
        try {
            title = jsonObject.optString("title");
            intro = jsonObject.optString("intro");
            // Cleared first so a re-parse replaces, rather than appends to, earlier entries.
            mBookLists.clear();
            JSONArray dataArray = jsonObject.optJSONArray("data");
            // If the data array is absent, dataArray is null and this throws inside the try, so
            // the parse returns false.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject itemInfo = dataArray.optJSONObject(i);
                if (itemInfo != null) {
                    BookList bookList = new BookList();
                    String itemId = itemInfo.optString("item_id");
                    // An item without item_id keeps the default BookList id; a non-numeric one
                    // throws and fails the whole parse.
                    if (!TextUtils.isEmpty(itemId)) {
                        bookList.setId(Long.parseLong(itemId));
                    }
                    JSONObject extInfo = itemInfo.optJSONObject("ext_info");
                    // Items without ext_info are skipped, so they never reach mBookLists nor count
                    // toward the minimum below.
                    if (extInfo != null) {
                        bookList.setName(extInfo.optString("bsName"));
                        bookList.setIntro(extInfo.optString("bsIntro"));
                        bookList.setNickname(extInfo.optString("nickname"));
                        bookList.setIcon(extInfo.optString("icon"));
                        // The storeNum count goes through NumberFormatUtils.formatCount and gets a
                        // fixed label appended; a missing storeNum is formatted as 0.
                        bookList.setCollectText(NumberFormatUtils.formatCount(extInfo.optInt("storeNum", 0)) + "收藏");
                        bookList.setBookCount(extInfo.optInt("bookNum", 0));
                        String bookListStr = extInfo.optString("bookList");
                        // bookList holds JSON text rather than a nested array; when it is missing,
                        // optString gives an empty string, the JSONArray constructor throws, and
                        // the parse fails.
                        JSONArray bookLists = new JSONArray(bookListStr);
                        ArrayList<BookListBook> lists = new ArrayList<BookListBook>();
                        for (int contentIndex = 0; contentIndex < bookLists.length(); contentIndex++) {
                            JSONObject cli = bookLists.optJSONObject(contentIndex);
                            // Non-object entries are dropped; an absent bid or type becomes 0.
                            if (cli != null) {
                                BookListBook bli = new BookListBook();
                                bli.setBookId(cli.optLong("bid"));
                                bli.setType(cli.optInt("type"));
                                lists.add(bli);
                            }
                        }
                        bookList.setBooks(lists);
                        mBookLists.add(bookList);
                    }
                }
            }
            // A single card needs one book list, any other card at least three
            if (BOOKLIST_SIGNLE_TYPE.equals(getType())) {
                if (mBookLists == null || mBookLists.size() <= 0)
                    isok = false;
            } else if (mBookLists == null || mBookLists.size() < 3)
                isok = false;
        } catch (Exception e) {
            // Any exception rejects the card even though mBookLists may already hold some entries.
            isok = false;
        }
        return isok;
    }
}
