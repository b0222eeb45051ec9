/*
 * Shows up to three book bags in fixed view slots. parseData clears the list and fills it with
 * BookBagItem objects from the "bags" array. attachView binds the first three bags to their
 * FeedBookPackView slots and hides unused slots. A divider is kept under a slot only when the next
 * slot is shown. Each bound slot reports an exposure and, on click, a click statistic keyed by
 * pack id and slot index 0 to 2.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;

import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.item.BookBagItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.FeedBookPackView;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 超值礼包 卡片
 * */
public class Buy1C3RCard extends SecondPageBaseCard {

    /**
     * JSON key of the bag array read by parseData.
     */
    public static final String LIST_BAGS = "bags";

    public Buy1C3RCard(NativePage bindPage, String name) {
        super(bindPage, name);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_buy_1c3r_card;
    }

    @Override
    public void attachView() {
        int itemListSize = getItemList().size();
        statColumnExposure();
        // With no bags nothing is bound here and the root view's visibility is not touched.
        if(itemListSize > 0) {
            setTitleView();
            setMoreView("更多超值包");
            String.valueOf(System.currentTimeMillis());

            final FeedBookPackView book1View = ViewUtils.findView(getRootView(), R.id.bookcollectlist_item0);
            // parseData only adds BookBagItem objects, so these casts hold for lists it built.
            final BookBagItem firstBag = (BookBagItem) getItemList().get(0);
            book1View.setBookBagItemData(firstBag);
            book1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatParams params = statItemClick("packid"
                            , String.valueOf(firstBag.getPackId())
                            , 0);
                    // statItemClick runs on every click, but stat params and the click action
                    // apply only when an event listener exists.
                    if (getEvnetListener() != null) {
                        firstBag.setStatParams(params.encode());
                        firstBag.doClick(getEvnetListener());
                    }
                }
            });
            exposureStatics(firstBag.getPackId(), 0);

            FeedBookPackView book2View = ViewUtils.findView(getRootView(), R.id.bookcollectlist_item1);
            // Divider rule example: with two bags slot 1 shows its divider, slot 2 hides it and
            // slot 3 is gone.
            if (itemListSize > 1) {
                book2View.setVisibility(View.VISIBLE);
                book1View.setDividerVisible(true);
                final BookBagItem secondBag = (BookBagItem) getItemList().get(1);
                exposureStatics(secondBag.getPackId(), 1);
                book2View.setBookBagItemData(secondBag);
                book2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatParams params = statItemClick("packid"
                                , String.valueOf(secondBag.getPackId())
                                , 1);
                        if (getEvnetListener() != null) {
                            secondBag.setStatParams(params.encode());
                            secondBag.doClick(getEvnetListener());
                        }
                    }
                });
            } else {
                book2View.setVisibility(View.GONE);
                book1View.setDividerVisible(false);
            }

            FeedBookPackView book3View = ViewUtils.findView(getRootView(), R.id.bookcollectlist_item2);
            if (itemListSize > 2) {
                book3View.setVisibility(View.VISIBLE);
                book2View.setDividerVisible(true);
                final BookBagItem thirdBag = (BookBagItem) getItemList().get(2);
                exposureStatics(thirdBag.getPackId(), 2);
                book3View.setBookBagItemData(thirdBag);
                book3View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatParams params = statItemClick("packid"
                                , String.valueOf(thirdBag.getPackId())
                                , 2);
                        if (getEvnetListener() != null) {
                            thirdBag.setStatParams(params.encode());
                            thirdBag.doClick(getEvnetListener());
                        }
                    }
                });
            } else {
                book3View.setVisibility(View.GONE);
                book2View.setDividerVisible(false);
            }
            // The last slot never shows a divider, whatever the branch above did.
            book3View.setDividerVisible(false);
        }
    }

    @Override
    protected boolean parseData(JSONObject obj) throws Exception {
        super.parseData(obj);
        // The list is cleared before reading, so a missing or empty "bags" array leaves the card
        // with no items.
        getItemList().clear();

        JSONArray jsonArray = obj.optJSONArray(LIST_BAGS);
        if (jsonArray != null) {
            int length = jsonArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    BookBagItem bookitem = new BookBagItem();
                    bookitem.parseData(jsonObject);

                    addItem(bookitem);
                }
            }
        }
        // The result comes from the base isShowColumn, not from how many bags were read.
        return isShowColumn();
    }

    @Override
    protected int displayCount() {
        // Three matches the three view slots; attachView binds at most the first three bags even
        // when more were parsed.
        return 3;
    }

    private void exposureStatics(String bid, int index) {
        statItemExposure("packid", bid, index);
    }
}
