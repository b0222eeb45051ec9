/*
 * Renders one row of three books and decides which books fill it. They come either from the "bids"
 * list in the page's enter bundle, moved to the front, or from a batch of random indices kept in
 * mRefreshIndex. parseData rebuilds the item list from the "list" JSON array and draws the first
 * batch unless the response came from cache or the bundle flags fixed bids. refresh draws the next
 * batch from the books not currently shown and runs attachView again. For card type "21" the more
 * button becomes a subscription prompt or a swap button depending on isMonthVip.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookList3HViewGroup;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BookItemDetail;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.secondpage.util.SecondPageUtils;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Books3C1RCard extends SecondPageBaseCard {
    /**
     * Copied from "isMonthVip" on each parseData; zero means the more button shows the
     * subscription tip and its click goes to doMoreClick, while any other value makes it a swap
     * button that calls refresh.
     */
    protected int isMonthVip;
    protected String mPushName;
    /**
     * Positions in the item list of the books currently shown, null until the first draw;
     * attachView only uses it when its length equals mDispaly.
     */
    protected int[] mRefreshIndex;

    /**
     * Set in attachView from SecondPageUtils.allItemsValid over the shown books; it is handed to
     * the view group and, through isDiscountColumn, decides whether doMoreClick appends the
     * category type to the more URL.
     */
    private boolean isDiscount;

    public Books3C1RCard(NativePage bindPage, String name) {
        super(bindPage, name);
        setCategoryType(1);
    }

    @Override
    public void attachView() {
        View rootView = getRootView();
        mDis = System.currentTimeMillis();
        statColumnExposure();

        List<BookItem> list = new ArrayList<>();

        // With fewer parsed items than mDispaly the whole card is hidden (last else).
        if (getItemList().size() >= this.mDispaly) {
            rootView.setVisibility(View.VISIBLE);
            setTitleView();
            setMoreView();

            // The pinned-order path runs when no batch has been drawn or its size no longer
            // matches mDispaly, for example after parseData skipped initRandomItem because of
            // cache or fixed bids.
            if (this.mRefreshIndex == null || this.mDispaly != mRefreshIndex.length) {
                int i;
                Bundle bundle = getBindPage().getEnterBundle();
                // Reordering a copy leaves the card's own item list in server order, which the
                // random indices refer to.
                List<BookItem> sortedList = new ArrayList<>((List<BookItem>) (List<?>) getItemList());
                int m;
                if (bundle != null) {
                    String bids = bundle.getString("bids");

                    if (! TextUtils.isEmpty(bids)) {
                        String[] bidArray = bids.split(",");

                        // move the books listed in "bids" to the front, in that order
                        for (i = 0; i < bidArray.length; i++) {
                            for (int k = 0; k < getItemList().size(); k++) {
                                Object item = getItemList().get(k);
                                // The bid is turned into text because the bundle gives the ids as
                                // comma separated strings.
                                String itemBid = ((BookItem) item).getBid() + "";
                                String targetBid = bidArray[i];

                                if (targetBid.equals(itemBid)) {
                                    sortedList.remove(item);
                                    // Each found book goes to slot i. Example: bids "7,3" puts
                                    // book 7 at 0 and book 3 at 1. With "9,3" and no book 9, book
                                    // 3 still goes to 1, behind the original first book. The min
                                    // keeps the index inside the list.
                                    sortedList.add(Math.min(i, sortedList.size()), (BookItem) item);
                                    break;
                                }
                            }
                        }
                    }
                }

                // Takes the first mDispaly books; with no bids this is simply server order.
                for (m = 0; m < this.mDispaly; m++) {
                    list.add(sortedList.get(m));
                }

            } else {
                for (int j = 0; j < this.mDispaly; j++) {
                    list.add((BookItem) getItemList().get(this.mRefreshIndex[j]));
                }
            }

            // Computed from the shown books only, so it can change after every refresh.
            isDiscount = SecondPageUtils.allItemsValid(list);

            if (list.size() != 0) {

                BookList3HViewGroup group = ViewUtils.findView(getRootView()
                        , R.id.reccard_body_layout);
                group.setVisibility(View.VISIBLE);

                // The view group is filled only with three or more books, otherwise the whole card
                // is hidden.
                if (list.size() >= 3) {

                    group.setBookInfo(list, isDiscount);

                    group.setItemClickListener(new BookList3HViewGroup.BookItemClickListener() {
                        @Override
                        public void onItemClick(View view, BookItem item, int position) {
                            // A positive redirect id opens the redirect target without click
                            // statistics; any other book gets its bid and row position attached as
                            // stat params before the click.
                            if (item.getRedirectId() > 0) {
                                item.doRedirect(getEvnetListener());
                            } else {
                                item.setStatParams(statItemClick("bid"
                                        , String.valueOf(item.getBid()), position).encode()
                                );
                                item.doClick(getEvnetListener());
                            }
                        }
                    });


                    // One exposure per shown book, indexed by its slot 0 to 2.
                    for (int i = 0; i < list.size(); i++) {

                        BookItem item = list.get(i);

                        exposureStatics(item.getBid() + "", i);
                    }

                } else {
                    rootView.setVisibility(View.GONE);
                }
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_third_horizon_card;
    }

    @Override
    protected void setMoreView(String title) {
        // Cards of any type other than "21" keep the base more button.
        if (! isVipFreeCard()) {
            super.setMoreView(title);
            return;
        }
        boolean exist = true;
        String tip = "开通包月免费读";
        // Three cases: not subscribed shows the subscription tip; subscribed with more than three
        // books shows the swap tip, since refresh has other books to draw; subscribed with three
        // books hides the button.
        if (isMonthVip == 0) {
            exposureMonthVipStatics(true);
        } else if (getItemListSize() > 3) {
            exposureMonthVipStatics(false);
            tip = "换一换";
        } else {
            exist = false;
        }
        CardMoreView more = getMoreView();
        if (more != null) {
            if (exist) {
                more.setVisibility(View.VISIBLE);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isMonthVip is read at click time, so a later parseData changes what the
                        // same button does.
                        if (isMonthVip == 0) {
                            doMoreClick();
                        } else {
                            refresh();
                            clickMonthVipStatics(false);
                        }
                    }

                });
                more.setText(tip);
            } else {
                more.setVisibility(View.GONE);
            }
        }
    }

    private boolean isDiscountColumn() {
        return isDiscount;
    }

    @Override
    protected void doMoreClick() {
        // isDiscount holds the value from the last attachView and is false before the first one.
        if (isDiscountColumn()) {
            mMoreQUrl = SecondPageUtils.appendCateType(mMoreQUrl);
        }

        if (isVipFreeCard()) {
            try {
                // A logged out user is not sent to the URL; the event listener instead gets a
                // bundle with function_type 3 and need_reload set.
                if (! LoginManager.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("function_type", 3);
                    bundle.putBoolean("need_reload", true);
                    getEvnetListener().doFunction(bundle);
                } else {
                    clickMonthVipStatics(true);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), mMoreQUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.doMoreClick();
        }
    }

    @Override
    public boolean parseData(JSONObject obj) throws Exception {
        super.parseData(obj);

        JSONArray jsonArray = obj.optJSONArray("list");
        isMonthVip = obj.optInt("isMonthVip");

        if (jsonArray != null) {
            int length = jsonArray.length();
            // With fewer than three entries the method returns false and the existing items stay,
            // because clearing only happens inside this branch.
            if (length >= 3 && length > 0) {
                if (getItemList() != null) {
                    getItemList().clear();
                }
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    BaseItem bookitem = new BookItemDetail();
                    bookitem.parseData(jsonObject);

                    addItem(bookitem);
                }

                // Cached responses and fixed bids draw no new batch, so attachView keeps the
                // current mRefreshIndex or, while it is null, shows server order with pinned bids
                // first.
                boolean mRspFromCache = obj.optBoolean("data_from_cache", false);
                Bundle bundle = getBindPage().getEnterBundle();

                if (bundle != null) {
                    boolean hasFixBids = bundle.getBoolean("SECONDARY_PAGE_EXTRA_KEY_HAS_FIX_BIDS", false);
                    if (! mRspFromCache && ! hasFixBids) {
                        initRandomItem(true);
                    }
                    return true;
                } else {
                    // Without an enter bundle a batch is always drawn.
                    initRandomItem(true);
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void refresh() {
        // false keeps isExpired() out of the draw; the view is rebuilt only once it exists.
        initRandomItem(false);

        if (getRootView() != null) {
            attachView();
        }
    }

    @Override
    protected int displayCount() {
        return 3;
    }

    /**
     * The first call draws mDispaly random indices over the whole list. Later calls choose only
     * among indices not shown and overwrite mRefreshIndex in place. Example: 5 books with {0,2,4}
     * shown leaves candidates [1,3]. Returned indices [1,0] point into the candidates and select
     * books 3 and 1.
     */
    protected void initRandomItem(boolean needRecTime) {
        int size = getItemList().size();
        if (size == 0) {
            return;
        }

        if (this.mRefreshIndex != null) {
            // pick the next batch only from the items not shown currently
            List<Integer> list = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                if (! contains(mRefreshIndex, i)) {
                    list.add(i);
                }
            }

            int[] ints = getRandomListIndex(this.mDispaly, list.size(), needRecTime && isExpired());
            for (int i = 0; i < ints.length; i++) {
                // Slots of mRefreshIndex beyond ints.length keep their previous indices.
                this.mRefreshIndex[i] = (int) list.get(ints[i]);
            }
        } else {
            this.mRefreshIndex = getRandomListIndex(this.mDispaly, size, needRecTime && isExpired());
        }
    }

    public boolean isVipFreeCard() {
        return "21".equals(getType());
    }

    /**
     * Linear membership test over the shown indices.
     */
    private boolean contains(int[] list, int num) {
        boolean exist = false;
        for (int i : list) {
            if (num == i) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    private void exposureStatics(String bid, int index) {
        statItemExposure("bid", bid, index);
    }

    /**
     * true reports "openvip" and false "exchange", with no id and position -1.
     */
    private void exposureMonthVipStatics(boolean isOpenMonth) {
        if (isOpenMonth) {
            statItemClick("openvip", null, - 1);
        } else {
            statItemClick("exchange", null, - 1);
        }
    }

    private void clickMonthVipStatics(boolean isOpenMonth) {
        if (isOpenMonth) {
            statItemExposure("openvip", null, - 1);
        } else {
            statItemExposure("exchange", null, - 1);
        }
    }
}
