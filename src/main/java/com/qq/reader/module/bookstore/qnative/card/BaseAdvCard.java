/*
 * Turns the "adList" array of a card's JSON into AdvItem entries. Each entry is added to the card
 * and reported as it is parsed. Subclasses supply the layout.
 */
package com.qq.reader.module.bookstore.qnative.card;

import com.qq.reader.common.utils.ReportUtils;
import com.qq.reader.module.bookstore.qnative.item.AdvItem;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告列表卡片基类
 */
public abstract class BaseAdvCard extends BaseCard {

    public BaseAdvCard(NativePage nativePage, String cardId) {
        super(nativePage, cardId);
    }

    /**
     * Returns true only when "adList" exists and holds at least one entry; a missing or empty list
     * gives false and adds no items. getJSONObject throws on a non-object entry, which ends the
     * loop with the earlier items already added.
     */
    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        boolean result = false;
        JSONArray jsonArray = json.optJSONArray("adList");
        if (jsonArray != null) {
            int size = jsonArray.length();
            if (size > 0) {
                result = true;
                for (int i = 0; i < size; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    BaseItem item = new AdvItem();
                    item.parseData(object);
                    addItem(item);
                    ReportUtils.reportAdvItem(this.getClass().getSimpleName(), getPageCacheKey(), mFromBid, ((AdvItem) item).getAdvId(), ((AdvItem) item).getAdvName());
                }
            }
        }
        return result;
    }

}
