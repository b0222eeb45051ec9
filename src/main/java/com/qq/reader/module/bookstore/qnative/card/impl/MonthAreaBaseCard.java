/*
 * Shared base for the month-area book cards: it parses the card JSON into items, decides which
 * books to show, lays out the common title, divider and bottom "more" row, and sends exposure and
 * click statistics. parseData runs first and sets mDispaly, the item list and possibly a random
 * index selection. attachView later draws the card only when at least mDispaly items exist,
 * calling initDivider, initTitle, the subclass's showBook, initBottom and an exposure report in
 * that order. Subclasses supply parseBookItem for each entry and showBook to fill
 * displayBookItemList, which must hold the books actually on screen.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthAreaPage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MonthAreaBaseCard extends BaseCard {
    /**
     * Page position at which the divider view is hidden.
     */
    private static final int DEFAULT_NO_DIVIDER_INDEX = 2;
    protected static final int DEFAULT_SHOW_BOOK_COUNT = 3;
    private static final String JSON_KEY_BOOK_LIST = "bookList";
    private static final String JSON_KEY_TITLE = "title";
    /**
     * Set through setLastCard; only the last card can receive the page's extra bottom padding.
     */
    private boolean isLastCard;
    private String moreQurl;
    private String moreText;
    /**
     * Read from "bottomShowMore": 1 and 3 open moreQurl, 2 reshuffles the books, and any other
     * value hides the bottom row.
     */
    private int moreType;
    private int paddingBottom = 0;
    /**
     * Indices into getItemList() for the books to show, produced by initRandomItem. While it is
     * null, subclasses fall back to list order.
     */
    protected int[] showRandomIndexList;
    /**
     * Books currently bound to the views, filled by showBook and read by index in all four
     * statistics methods.
     */
    protected List<BookItem> displayBookItemList = new ArrayList<>();
    protected boolean isAlgorithmCard = false;
    /**
     * Taken from "mcid" and sent as "origin" in the normal statistics; it stays -1 until parseData
     * runs.
     */
    private int columnType = -1;

    protected abstract BaseItem parseBookItem(JSONObject jSONObject);

    protected abstract void showBook();

    public MonthAreaBaseCard(NativePage np, String name) {
        super(np, name);
    }

    @Override
    public void attachView() {
        MonthAreaPage bindPage = (MonthAreaPage) getBindPage();
        // only the last card on the page gets the extra bottom padding
        int bottomPadding = (bindPage.getExtraBottomPadding() && this.isLastCard) ? MonthAreaPage.paddingBottomPx : 0;
        setPaddingBottom(bottomPadding);
        List<BaseItem> array = getItemList();
        // A null or short item list leaves the card's views unbound and sends no exposure.
        if (array != null && array.size() >= mDispaly) {
            initDivider();
            initTitle();
            showBook();
            initBottom();
            // false means the report is sent whenever the page's tab is current, without checking
            // the on-screen rectangle.
            cardExposure(false);
        }
    }

    protected void initBottom() {
        CardMoreView moreView = (CardMoreView) ViewUtils.findView(getRootView(), R.id.localstore_moreaction);
        moreView.getmButton().setBackgroundResource(R.drawable.stacktab_card_bg_selector);
        moreView.setTextColor(R.color.month_area_card_bottom_more_view_text_color);
        // Applies the padding chosen in attachView, so setPaddingBottom must run before this
        // method.
        moreView.setPadding(0, 0, 0, this.paddingBottom);
        switch (this.moreType) {
            case 1:
                moreView.setVisibility(View.VISIBLE);
                // A fixed label; unlike case 3, moreText is ignored here.
                moreView.setText("查看更多");
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A null event listener raises an exception that is caught and
                            // printed, so the click then has no effect.
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), moreQurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return;
            case 2:
                // The reshuffle button appears only when there are spare items: 5 items with
                // mDispaly 3 show it, while exactly 3 hide the row.
                if (getItemList().size() > mDispaly) {
                    moreView.setVisibility(View.VISIBLE);
                    moreView.setText("换一换");
                    moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // refresh draws new random indices, showBook rebinds from them, and
                            // exposure is reported again for the new books. showBook must follow
                            // refresh because it reads showRandomIndexList.
                            refresh();
                            showBook();
                            cardExposure(false);
                        }
                    });
                    return;
                }
                moreView.setVisibility(View.GONE);
                return;
            case 3:
                moreView.setVisibility(View.VISIBLE);
                // With no moreText, the view keeps whatever text it already had.
                if (!TextUtils.isEmpty(this.moreText)) {
                    moreView.setText(this.moreText);
                }
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), moreQurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return;
            default:
                moreView.setVisibility(View.GONE);
                return;
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObj) throws Exception {
        boolean isAlgorithm = true;
        // mDispaly must be set before parseBookData, which rejects a list shorter than it and
        // sizes the random selection by it.
        this.mDispaly = getMinItemCount();
        if (!parseBookData(jsonObj)) {
            return false;
        }
        // A missing key leaves these fields null rather than empty.
        this.moreText = jsonObj.optString("bottomDesc", null);
        this.moreQurl = jsonObj.optString("bottomQurl", null);
        this.moreType = jsonObj.optInt("bottomShowMore", 0);
        // Only algType 1 marks an algorithm card; this repeats the value parseBookData already
        // set.
        if (jsonObj.optInt("algType", 0) != 1) {
            isAlgorithm = false;
        }
        this.isAlgorithmCard = isAlgorithm;
        // optInt gives 0 when "mcid" is missing or not numeric.
        this.columnType = jsonObj.optInt("mcid");
        return true;
    }

    private boolean parseBookData(JSONObject data) throws Exception {
        // Set here as well because the loop below needs it before parseData reaches its own check.
        this.isAlgorithmCard = data.optInt("algType", 0) == 1;
        List<BaseItem> items = getItemList();
        if (items == null) {
            return false;
        }
        // Items from an earlier parse are dropped, so parsing again replaces the list rather than
        // appending to it.
        items.clear();
        this.mServerTitle = data.optString("title");
        JSONArray array = data.optJSONArray(getListName());
        if (array == null) {
            return false;
        }
        int cnt = array.length();
        // With mDispaly 3, an array of 2 books makes parseData return false.
        if (cnt <= 0 || cnt < this.mDispaly) {
            return false;
        }
        for (int i = 0; i < cnt; i++) {
            BaseItem tempItem = parseBookItem(array.getJSONObject(i));
            // Only items on an algorithm card that are BookItems with a non-empty alg get enriched
            // statistics parameters; other items keep theirs.
            if (this.isAlgorithmCard && (tempItem instanceof BookItem) && !TextUtils.isEmpty(tempItem.getAlg())) {
                // Starts from the item's existing parameters, so mStatParamString must be valid
                // JSON or the exception propagates out of parseData.
                JSONObject statParams = new JSONObject(tempItem.mStatParamString);
                statParams.put("ext_info_id", ((BookItem) tempItem).getBookId());
                statParams.put("itemid", ((BookItem) tempItem).getBookId());
                statParams.put("alg", tempItem.getAlg());
                // "cid" comes from the card JSON and is empty when missing.
                statParams.put("origin", data.optString("cid"));
                tempItem.setStatParams(statParams.toString());
            }
            addItem(tempItem);
        }
        boolean fromCache = data.optBoolean("data_from_cache", false);
        Bundle mExtraBundle = getBindPage().getExtraBundle();
        // fixed book ids or cached data keep their order; otherwise pick a random selection
        if (mExtraBundle != null) {
            // When this check skips the selection, showRandomIndexList keeps its previous value,
            // which is null if no selection was ever made.
            if (!mExtraBundle.getBoolean("SECONDARY_PAGE_EXTRA_KEY_HAS_FIX_BIDS", false) && !fromCache) {
                initRandomItem(true);
            }
        } else {
            initRandomItem(true);
        }
        return true;
    }

    /**
     * Default of three books; an override changes both the required item count and the displayed
     * count.
     */
    protected int getMinItemCount() {
        return 3;
    }

    @Override
    public void refresh() {
        // Unlike the call from parsing, this call never passes true as the last argument to
        // getRandomListIndex.
        initRandomItem(false);
    }

    private void initRandomItem(boolean isFromParseData) {
        int size = getItemList().size();
        if (size != 0) {
            // For example, 2 items with mDispaly 3 lower mDispaly to 2, so no more indices are
            // requested than items exist.
            if (size < this.mDispaly) {
                this.mDispaly = size;
            }
            // The last argument is true only on the call from parseBookData, and only when
            // isExpired() holds.
            this.showRandomIndexList = getRandomListIndex(this.mDispaly, size, isFromParseData && isExpired());
        }
    }

    private void initTitle() {
        CardTitle cardTitle = (CardTitle) ViewUtils.findView(getRootView(), R.id.title_layout);
        ImageView divider = (ImageView) ViewUtils.findView(getRootView(), R.id.cardtitle_img1);
        cardTitle.setCardTitle(this.mShowTitle);
        // On every attach, the bottom introduction is cleared and the left title icon is forced
        // visible.
        cardTitle.setCardIntroductionBottom(null);
        divider.setVisibility(View.VISIBLE);
        divider.setImageResource(R.drawable.ic_month_area_title_left);
    }

    private void initDivider() {
        View divider = ViewUtils.findView(getRootView(), R.id.localstore_adv_divider);
        // A layout without this view is skipped rather than failing.
        if (divider == null) {
            return;
        }
        // The divider is hidden only at page index 2; every other position shows it.
        if (this.mShowIndexOnPage == DEFAULT_NO_DIVIDER_INDEX) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    protected String getListName() {
        return JSON_KEY_BOOK_LIST;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    @Override
    public void cardExposure(boolean visibleRect) {
        // Normal and algorithm exposure are sent together, and only when the card counts as
        // visible.
        if (isVisibleToUser(visibleRect)) {
            normalExposureStat();
            algorithmExposureStat();
        }
    }

    private boolean isVisibleToUser(boolean visibleRect) {
        // Cards on a tab that is not current never report, whatever visibleRect says.
        if (!((MonthAreaPage) getBindPage()).isCurrentTab()) {
            return false;
        }
        if (!visibleRect) {
            return true;
        }
        View cardView = getRootView();
        // A view with no parent cannot be on screen, so it is treated as not visible.
        if (cardView == null || cardView.getParent() == null) {
            return false;
        }
        return cardView.getGlobalVisibleRect(new Rect());
    }

    protected void algorithmExposureStat() {
        // Requires a full row: with mDispaly 3 and two display books, nothing is sent.
        if (this.isAlgorithmCard && this.displayBookItemList != null && this.displayBookItemList.size() >= this.mDispaly) {
            // entries are "bid:1|alg|", separated by commas
            StringBuilder exposureInfo = new StringBuilder();
            for (int i = 0; i < this.mDispaly; i++) {
                BookItem item = this.displayBookItemList.get(i);
                if (item != null && !TextUtils.isEmpty(item.getAlg())) {
                    long bid = item.getBookId();
                    String alg = item.getAlg();
                    // Books 101 with alg a and 102 with alg b give "101:1|a|,102:1|b|". An item
                    // with an empty alg adds nothing.
                    if (i == 0) {
                        exposureInfo.append(bid).append(":").append(1).append("|").append(alg).append("|");
                    } else {
                        exposureInfo.append(",").append(bid).append(":").append(1).append("|").append(alg).append("|");
                    }
                }
            }
            String exposureInfoStr = exposureInfo.toString();
            // No event is committed when no item had an alg.
            if (!TextUtils.isEmpty(exposureInfoStr)) {
                HashMap<String, String> map = new HashMap<>(1);
                map.put("event_feed_exposure", exposureInfoStr);
                StatisticsManager.getInstance().commit("event_feed_exposure", map);
            }
        }
    }

    protected void algorithmClickStat(int position) {
        // The position check stops a click position past the current list from being read.
        if (this.isAlgorithmCard && this.displayBookItemList != null && this.displayBookItemList.size() >= this.mDispaly && position < this.displayBookItemList.size()) {
            BookItem item = this.displayBookItemList.get(position);
            if (item != null && !TextUtils.isEmpty(item.getAlg())) {
                StringBuilder clickInfo = new StringBuilder();
                // Book 101 with alg a clicked at position 2 gives "101|a|2|".
                clickInfo.append(item.getBookId()).append("|").append(item.getAlg()).append("|").append(position).append("|");
                HashMap<String, String> map = new HashMap<>(1);
                map.put("event_feed_click", clickInfo.toString());
                StatisticsManager.getInstance().commit("event_feed_click", map);
            }
        }
    }

    protected void normalExposureStat() {
        HashMap<String, String> map = new HashMap<>(2);
        // origin is sent with every exposure, even when the bid list is left out.
        map.put("origin", String.valueOf(this.columnType));
        if (this.displayBookItemList != null && this.displayBookItemList.size() >= this.mDispaly) {
            StringBuilder builder = new StringBuilder();
            int size = this.displayBookItemList.size();
            // Unlike the algorithm exposure, every display item is listed, not just the first
            // mDispaly, and no alg is required.
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(String.valueOf(this.displayBookItemList.get(i).getBookId()));
            }
            map.put("bid", builder.toString());
        }
        // Sent even when the list is short, in which case the map holds only origin.
        RDM.stat("event_Z626", map, ReaderApplication.getApplicationImp());
    }

    protected void normalClickStat(int position) {
        HashMap<String, String> map = new HashMap<>(2);
        map.put("origin", String.valueOf(this.columnType));
        // A short list or out-of-range position still reports the click, with origin only.
        if (this.displayBookItemList != null && this.displayBookItemList.size() >= this.mDispaly && position < this.displayBookItemList.size()) {
            BookItem item = this.displayBookItemList.get(position);
            if (item != null) {
                map.put("bid", String.valueOf(item.getBookId()));
            }
        }
        RDM.stat("event_Z627", map, ReaderApplication.getApplicationImp());
    }

    public void setLastCard(boolean lastCard) {
        // Read by attachView, so it must be set before the card is attached to take effect.
        this.isLastCard = lastCard;
    }
}
