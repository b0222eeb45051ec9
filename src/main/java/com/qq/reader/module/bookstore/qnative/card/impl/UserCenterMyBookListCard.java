/*
 * Parses a profile payload's book-list section and renders it as one card showing the first book
 * list, a count title and an optional "more" link. parseData fills the shared fields (mBookList,
 * isAuthor, mIsOwn, uid, authorId) that attachView and its click listeners later read, so parsing
 * must happen before the view is attached. The card runs in one of three modes: author page when
 * manitoInfo is present, the viewer's own page when isOwn is 1, or another user's page. Each mode
 * picks its own title, link target and analytics event, and every event is sent through statis.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.square.card.SingleBookListInfo;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterMyBookListCard extends BaseCard {

    /**
     * Holds only the first sheet of bookSheet, but its total count comes from the payload's total,
     * so the title can show every list.
     */
    private BookList mBookList;
    /**
     * Compared to 1 in attachView to choose between the "my" and "TA" title, link and event type
     * "0" or "1".
     */
    private int mIsOwn;
    /**
     * Set only in author mode, where it is used to open that author's list of book lists.
     */
    private long authorId;
    /**
     * Takes precedence over mIsOwn in attachView: an author payload always shows the author title,
     * whatever isOwn says.
     */
    private boolean isAuthor = false;
    
    /**
     * Filled from the creator of every sheet, not just the first; parseData only appends to it.
     */
    private ArrayList<String> kolArrayList;

    /**
     * Read from userId and placed in the hisBookList URL query when viewing another user.
     */
    private long uid;

    public UserCenterMyBookListCard(NativePage nativePage, String cardId) {
        super(nativePage, cardId);
        kolArrayList = new ArrayList<String>();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_user_center_book_list;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        JSONObject mBookListJson = null;

        // When manitoInfo is present, booksheetInfos is read from inside it instead of from the
        // top level.
        JSONObject manitoinfo = json.optJSONObject("manitoInfo");
        if (manitoinfo == null) {
            mBookListJson = json.optJSONObject("booksheetInfos");
            isAuthor = false;
        } else {
            authorId = manitoinfo.optLong("authorId");
            mBookListJson = manitoinfo.optJSONObject("booksheetInfos");
            isAuthor = true;
        }

        // A missing total counts as 0, so the card only fills its data and returns true when at
        // least one list exists.
        if (mBookListJson.optInt("total", 0) >= 1) {

            // isOwn and userId are always read from the top-level object, even in author mode.
            mIsOwn = json.optInt("isOwn"); // 1: 自己
            uid = json.optLong("userId");

            JSONArray sheetArray = mBookListJson.optJSONArray("bookSheet");
            // Only the first sheet is displayed; the other sheets only add kol entries further
            // down.
            JSONObject sheetJSON = sheetArray.optJSONObject(0);

            mBookList = new BookList();
            mBookList.setTotalCount(mBookListJson.optInt("total"));
            mBookList.setId(sheetJSON.optLong("id"));
            mBookList.setName(sheetJSON.optString("sheetName"));
            mBookList.setStoreNum(sheetJSON.optString("storeNum"));
            mBookList.setBookNum(sheetJSON.optInt("bookNum"));
            mBookList.setIntro(sheetJSON.optString("sheetIntro"));

            JSONObject creatorJSON = sheetJSON.optJSONObject("creator");
            mBookList.setCreatorName(creatorJSON.optString("name"));
            mBookList.setCreatorIcon(creatorJSON.optString("icon"));
            // A missing haveHonor defaults to 0.
            int haveHonor = creatorJSON.optInt("haveHonor", 0);
            mBookList.setHaveHonor(haveHonor);
            ArrayList<BookListBook> bookList = new ArrayList<BookListBook>();
            JSONArray bookListJsonArray = sheetJSON.optJSONArray("bids");
            // Each bids entry becomes a BookListBook holding its bid and type, in payload order.
            for (int bookListId = 0; bookListId < bookListJsonArray.length(); bookListId++) {
                JSONObject bookJSON = bookListJsonArray.optJSONObject(bookListId);
                BookListBook booklistbook = new BookListBook();
                booklistbook.setBid(bookJSON.optLong("bid"));
                booklistbook.setType(bookJSON.optInt("type"));
                bookList.add(booklistbook);
            }
            mBookList.setBooks(bookList);

            JSONArray honorsJSON = sheetJSON.optJSONArray("honors");
            // Honors are set only for a non-empty array; otherwise the BookList keeps whatever
            // value it already had.
            if (honorsJSON != null && honorsJSON.length() > 0) {
                List<String> titleList = new ArrayList<String>();

                for (int honorIndex = 0; honorIndex < honorsJSON.length(); honorIndex++) {
                    titleList.add(honorsJSON.optJSONObject(honorIndex).optString("title"));
                }

                mBookList.setHonors(titleList);
            }

            // 记录kol信息
            if (mBookListJson != null) {
                // Scans every sheet and skips null entries and sheets without a creator. For
                // example, creators with kols "a", "" and none give a list containing only "a".
                JSONArray jsonArray = mBookListJson.optJSONArray("bookSheet"); // 书单
                JSONObject bookObject;
                JSONObject creatorObject;
                String kol;
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        bookObject = jsonArray.optJSONObject(i);

                        if (bookObject == null) {
                            continue;
                        }

                        creatorObject = bookObject.optJSONObject("creator");
                        if (creatorObject == null) {
                            continue;
                        }

                        kol = creatorObject.optString("kols");
                        if (!TextUtils.isEmpty(kol)) {
                            kolArrayList.add(kol);
                        }
                    }
                }
            }


            return true;
        } else {
            return false;
        }

    }

    @Override
    public void attachView() {

        String title;
        if (this.isAuthor) {
            title = "作家书单";
            // The author page uses its own divider, so the user-center divider is hidden.
            ViewUtils.findView(getRootView(), R.id.localstore_adv_divider_in_user_center).setVisibility(View.GONE);
            ViewUtils.findView(getRootView(), R.id.localstore_adv_divider_in_author_page).setVisibility(View.VISIBLE);
            statis("event_D288","");
        } else if (mIsOwn == 1) {
            statis("event_D283","0");
            title = "我的书单";
        } else {
            statis("event_D283","1");
            title = "TA的书单";
        }
        ((CardTitle) ViewUtils.findView(getRootView(), R.id.card_title)).setCardTitle(37, title, mBookList.getTotalCount() + "个", "");

        CardMoreView moreView = ViewUtils.findView(getRootView(), R.id.localstore_moreaction);
        // The "more" entry appears only when more lists exist than the single one already shown.
        // With a total of 1 it is hidden and no "more" event is sent.
        if (mBookList.getTotalCount() > 1) {
            if (this.isAuthor) {
                statis("event_D290","");
            } else {
                if (mIsOwn == 1) {
                    statis("event_D285","0");
                } else {
                    statis("event_D285","1");
                }
            }
            
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserCenterMyBookListCard.this.isAuthor) {
                        UserCenterMyBookListCard.this.statis("event_D291","");
                        JumpUtil.openAuthorBookLists(getEvnetListener().getFromActivity(), authorId + "", null);
                    } else {
                        String url;
                        if (mIsOwn == 1) {
                            url = "uniteqqreader://nativepage/booklist/myBookList";
                            UserCenterMyBookListCard.this.statis("event_D286","0");
                        } else {
                            // For example, a uid of 42 opens the hisBookList page with uid=42.
                            url = "uniteqqreader://nativepage/booklist/hisBookList?uid=" + uid;
                            UserCenterMyBookListCard.this.statis("event_D286","1");
                        }

                        // Any exception from the URL dispatch is caught and printed, so a failed
                        // jump does not propagate out of the click handler.
                        try {
                            URLCenter.excuteURL(getEvnetListener()
                                    .getFromActivity(), url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } else {
            moreView.setVisibility(View.GONE);
        }

        com.qq.reader.module.booklist.square.card.SingleBookListInfo bookListView = ViewUtils.findView(getRootView(),
                R.id.single_book_list_info);
        bookListView.setBookListInfo(mBookList);
        // The debounced click opens the detail page for the first sheet's id, then logs the event
        // for the current mode.
        bookListView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                JumpUtil.openBookListDetail(getEvnetListener().getFromActivity(), mBookList.getId(), null);
                if (UserCenterMyBookListCard.this.isAuthor) {
                    UserCenterMyBookListCard.this.statis("event_D289","");
                } else {
                    if (mIsOwn == 1) {
                        UserCenterMyBookListCard.this.statis("event_D284","0");
                    } else {
                        UserCenterMyBookListCard.this.statis("event_D284","1");
                    }
                }
            }
        });
    }
    
    /**
     * Builds the parameter map for one event. Author-mode events pass an empty type, so their map
     * has no "type" key.
     */
    private void statis(String eid, String type) {
        
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        
        // Sends the event with the application context instead of the card's activity.
        RDM.stat(eid, map, ReaderApplication.getApplicationImp());
    }
}
