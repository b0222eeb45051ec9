/*
 * Shows up to three books in vertical single-book rows and records click and exposure stats.
 * parseData rejects lists with fewer than three entries, stores all entries, and usually picks the
 * indices to show through initRandomItem. attachView fills the rows from those indices when they
 * are set, and from the head of the list otherwise. refresh picks new indices without forcing a
 * cache refresh and rebinds if a view exists.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.secondpage.util.SecondPageUtils;
import com.qq.reader.module.bookstore.secondpage.view.SingleBookView;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Books1C3RCard extends SecondPageBaseCard {

    protected String mPromotionName;
    private boolean isDiscount;

    /**
     * Indices into the item list from getRandomListIndex; while null, attachView shows the first
     * mDispaly items instead.
     */
    private int[] mRefreshIndex;

    public Books1C3RCard(NativePage bindPage, String cardRootName) {
        super(bindPage, cardRootName);
        setCategoryType(1);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_third_vertical_card;
    }

    public void build(JSONObject object) {

    }

    @Override
    public void refresh() {
        initRandomItem(false);
        if (getRootView() != null) {
            attachView();
        }
    }

    @Override
    public void attachView() {
        // Column exposure is recorded before the empty check, so it is sent even when nothing is
        // drawn.
        statColumnExposure();//统计曝光
        if (getItemList().size() <= 0) {
            return;
        }
        setTitleView();
        setMoreView();
        List<BookItem> items = new ArrayList<BookItem>();
        if (mRefreshIndex != null) {
            // This path requires mRefreshIndex to hold at least mDispaly entries, each a valid
            // index into the item list.
            for (int i = 0; i < mDispaly; i++) {
                BookItem item = (BookItem)getItemList().get(mRefreshIndex[i]);
                items.add(item);
            }
        } else {
            for (int i = 0;(i < mDispaly && i < getItemList().size());i++) {
                BookItem item = (BookItem)getItemList().get(i);
                items.add(item);
            }
        }

        // The result decides in doMoreClick whether the more-link URL gets a category type
        // appended.
        isDiscount = SecondPageUtils.allItemsValid(items);
        List<SingleBookView> singleBooks = new ArrayList<SingleBookView>();
        singleBooks.add((SingleBookView) ViewUtils.findView(getRootView(), R.id.body_layout));
        singleBooks.add((SingleBookView) ViewUtils.findView(getRootView(), R.id.body_layout_1));
        singleBooks.add((SingleBookView) ViewUtils.findView(getRootView(), R.id.body_layout_2));
        // Rows beyond the number of chosen items are hidden; with three chosen items all three
        // rows show.
        for (int i = 0; i < singleBooks.size(); i++) {
            if (i < items.size()) {
                setBookInfo(singleBooks.get(i), items.get(i), i);
            } else {
                singleBooks.get(i).setVisibility(View.GONE);
            }
        }
        for (int i = 0;i < items.size(); i++ )
        {
            exposureStatics(String.valueOf(items.get(i).getBookId()), i);
        }
    }


    private void setBookInfo(final SingleBookView itemView, final BookItem item, final int position) {
        // Only rows after the first show a divider.
        if (position > 0) {
            itemView.setDividerVisible(true);
        }
        itemView.setVisibility(View.VISIBLE);
        itemView.setBookInfoData(item, getCategoryType());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatParams statParams = statItemClick("bid", String.valueOf(item.getBookId()),  position);//统计每个item

                // The encoded click stat is stored on the item before doClick so the item's own
                // navigation can use it.
                item.setStatParams(statParams.encode());
                if (getEvnetListener() != null) {
                    item.doClick(getEvnetListener());
                }
            }
        });
    }
    /**
     * The item list is cleared before the checks, so a missing list or fewer than three entries
     * (say two) returns false with no items. Random selection runs with refreshCache true unless
     * the data came from cache or the enter bundle sets SECONDARY_PAGE_EXTRA_KEY_HAS_FIX_BIDS;
     * with no bundle it always runs.
     */
    @Override
    public boolean parseData(JSONObject object) throws Exception {
        boolean success = true;
        super.parseData(object);
        Logger.d("Books1C3RCard", "parseData " + object.toString());
        
        getItemList().clear();

        JSONArray allList = object.optJSONArray("list");
        int length = 0;
        if (allList != null) {
            length = allList.length();
        } else {
            return false;
        }
        if (length < 3) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            // getJSONObject throws for an entry that is not an object, and the exception leaves
            // parseData through its throws clause.
            JSONObject itemJson = allList.getJSONObject(i);
            BaseItem item = new BookItem();
            item.parseData(itemJson);
            addItem(item);
        }
        boolean isCache = object.optBoolean("data_from_cache", false);
        Bundle bundle = getBindPage().getEnterBundle();
        if (bundle != null) {
            if (!bundle.getBoolean("SECONDARY_PAGE_EXTRA_KEY_HAS_FIX_BIDS",false) && !isCache) {
                initRandomItem(true);
            }
        } else {
            initRandomItem(true);
        }
        return success;
    }

    private boolean isDiscountColumn() {
        return isDiscount;
    }

    @Override
    protected void doMoreClick(){
        if (isDiscountColumn()){
            mMoreQUrl = SecondPageUtils.appendCateType(mMoreQUrl);
        }
        super.doMoreClick();
    }

    @Override
    protected int displayCount() {
        return 3;
    }

    /**
     * Clamps mDispaly to the list size (two items with mDispaly 3 gives 2), then picks that many
     * indices from the whole list. The cache is refreshed only when requested and isExpired
     * returns true. An empty list leaves mRefreshIndex unchanged.
     */
    protected void initRandomItem(boolean refreshCache) {
        int size = getItemList().size();
        if (size == 0){
            return;
        }
        if (size < mDispaly) {
            mDispaly = size;
        }
        mRefreshIndex = getRandomListIndex(mDispaly, size, refreshCache && isExpired());
    }

    private void exposureStatics(String bid, int position) {
        statItemExposure("bid", bid, position);
    }
}
