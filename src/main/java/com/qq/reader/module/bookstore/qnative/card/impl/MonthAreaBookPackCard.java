/*
 * Builds the monthly area's book pack card. Each entry of the "bags" JSON list becomes a
 * BookPackItem, whose parseData turns the raw fields into display texts and a web-page jump.
 * showBook then binds these items to the fixed slots layout_pack1 to layout_pack3 of the card
 * layout. Each visible slot is a MonthAreaBookPackLayout filled from its item. A tap runs the
 * item's jump through the card's event listener and then records a click statistic for that slot's
 * index.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 书包专区
 */
public class MonthAreaBookPackCard extends MonthAreaBaseCard {

    private static final String TAG = "MonthAreaBookPackCard";
    //JSON Keys
    private static final String JSON_KEY_PACK_LIST = "bags";//书包列表
    private static final String JSON_KEY_PACK_ID = "pid";//书包id
    private static final String JSON_KEY_PACK_IMAGE = "img";//书包封面url
    private static final String JSON_KEY_PACK_TITLE = "name";//书包名称
    private static final String JSON_KEY_BOOK_COUNT = "count";//书包内书本数
    private static final String JSON_KEY_PACK_INTRO = "desc";//书包简介
    private static final String JSON_KEY_SHOW_PRICE = "price";//显示价格，单位：分
    private static final String JSON_KEY_ORIGIN_PRICE = "oldprice";//原始价格，单位：分
    private static final String JSON_KEY_EXTRA_INFO = "extInfo";//附加信息
    private static final String JSON_KEY_EXPIRE = "expire";//书包有效天数

    public MonthAreaBookPackCard(NativePage page) {
        super(page, TAG);
    }

    @Override
    protected String getListName() {
        // Key of the JSON array that the base card reads the pack entries from.
        return JSON_KEY_PACK_LIST;
    }

    /**
     * parse出一个book item
     */
    @Override
    protected BaseItem parseBookItem(JSONObject obj) {
        // The concrete type matters, because showBook casts every list item back to BookPackItem.
        BookPackItem item = new BookPackItem();
        item.parseData(obj);
        return item;
    }

    @Override
    protected int getMinItemCount() {
        // Reports one pack as the minimum item count to the base card.
        return 1;
    }

    /**
     * 更新ui
     */
    @Override
    protected void showBook() {
        // Slots are matched to items by position. With two items, pack1 and pack2 are filled and
        // shown while pack3 is set to GONE. Items past the third are never shown.
        List<BaseItem> items = getItemList();
        ArrayList<Integer> viewIdList = new ArrayList<>(3);
        viewIdList.add(R.id.layout_pack1);
        viewIdList.add(R.id.layout_pack2);
        viewIdList.add(R.id.layout_pack3);
        for (int i = 0, length = viewIdList.size(); i < length; i++) {
            int id = viewIdList.get(i);
            final MonthAreaBookPackLayout item = (MonthAreaBookPackLayout) ViewUtils.findView(getRootView(), id);
            if (items.size() <= i) {
                item.setVisibility(View.GONE);
            }
            else {
                // The background selector is reapplied on each bind, so the container gets its
                // state-dependent look.
                item.getLlPackContainer().setBackgroundResource(R.drawable.stacktab_card_bg_selector);
                item.setVisibility(View.VISIBLE);
                final BookPackItem packItem = (BookPackItem) items.get(i);
                item.setBookPackItem(packItem);
                // Copied into a final local so that each click listener records the slot index it
                // was created for.
                final int position = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The jump needs the listener, so it is skipped when none is set, but the
                        // click statistic below is still recorded.
                        if (getEvnetListener() != null) {
                            packItem.handleClick(MonthAreaBookPackCard.this.getEvnetListener());
                        }
                        MonthAreaBookPackCard.this.normalClickStat(position);
                    }
                });
            }
        }
    }

    /**
     * 获取卡片布局文件id
     */
    @Override
    public int getResLayoutId() {
        return R.layout.card_month_area_book_pack;
    }


    /**
     * Holds pack data already converted to display strings. The fields are set only by parseData,
     * so the getters return null before it runs.
     */
    public class BookPackItem extends BaseItem {
        private String packId;
        private String imageUrl;
        private String title;
        private String bookCountText;
        private String intro;
        private String showPriceText;
        private String originPriceText;

        /**
         * Built at parse time from the pack id. It stays null until parseData runs, which makes
         * handleClick do nothing.
         */
        private BookClubJump clickAction = null;

        @Override
        public void parseData(JSONObject obj) {
            JSONObject extInfoObj = obj.optJSONObject(JSON_KEY_EXTRA_INFO);
            packId = obj.optString(JSON_KEY_PACK_ID);
            imageUrl = obj.optString(JSON_KEY_PACK_IMAGE);
            title = obj.optString(JSON_KEY_PACK_TITLE);
            // The count gets the unit 本 appended, so "12" becomes "12本".
            bookCountText = obj.optString(JSON_KEY_BOOK_COUNT) + "本";
            intro = obj.optString(JSON_KEY_PACK_INTRO);
            // Without extInfo the price is a plain amount; with it, the valid days are appended.
            // For example, price "1990" and expire "30" give 19.9 passed through
            // DensityUtil.formatFloat, followed by "元/30天". Both price fields must be numeric
            // strings, since Float.valueOf throws NumberFormatException otherwise.
            if (extInfoObj == null) {
                showPriceText = DensityUtil.formatFloat(Float.valueOf(obj.optString(JSON_KEY_SHOW_PRICE)) / 100) + "元";
            }
            else {
                showPriceText = DensityUtil.formatFloat(Float.valueOf(obj.optString(JSON_KEY_SHOW_PRICE)) / 100) + "元/" + extInfoObj.optString(JSON_KEY_EXPIRE) + "天";
            }
            // The original price gets the 原价 prefix; the layout draws it struck through.
            originPriceText = "原价" + DensityUtil.formatFloat(Float.valueOf(obj.optString(JSON_KEY_ORIGIN_PRICE)) / 100) + "元";

            // The jump target is a web page whose content path carries the pack id, so pid "88"
            // gives "/packlist.html?pid=88".
            Bundle data = new Bundle();
            data.putInt("function_type", 0);
            data.putString("KEY_JUMP_PAGENAME", "webpage");
            data.putString("com.qq.reader.WebContent", "/packlist.html?pid=" + packId);
            clickAction = new BookClubJump(data);
        }

        public void handleClick(EventListener listener) {
            if (null != clickAction)
                clickAction.doJump(listener);
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBookCountText() {
            return bookCountText;
        }

        public String getIntro() {
            return intro;
        }

        public String getShowPriceText() {
            return showPriceText;
        }

        public String getOriginPriceText() {
            return originPriceText;
        }

    }

}
