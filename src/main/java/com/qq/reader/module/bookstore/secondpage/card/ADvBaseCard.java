/*
 * Abstract base for second-page cards whose items are ads. parseData turns each entry of the JSON
 * "list" array into an AdvItem and adds it to the card, and analysisStatData builds the card's
 * click statistics from its "position" field. Subclasses call StatAdvExposure to report an item
 * exposure keyed by "aid".
 */
package com.qq.reader.module.bookstore.secondpage.card;

import com.qq.reader.common.stat.newstat.statinfo.ClickStatInfo;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.item.AdvItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**位广告卡片的基类*/

public abstract class ADvBaseCard extends SecondPageBaseCard{

    public ADvBaseCard(NativePage page, String cardRootName) {
        super(page, cardRootName);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // The result is true only when "list" exists and holds at least one entry, so a missing or
        // empty list reports false.
        JSONArray jList = json.optJSONArray("list");
        BaseItem item;
        if (jList != null) {
            int len = jList.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    item = new AdvItem();
                    // getJSONObject throws on a non-object entry, and the exception leaves
                    // parseData.
                    json = jList.getJSONObject(i);
                    item.parseData(json);
                    addItem(item);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The pk is sent as the "aid" value in string form, so 42 becomes "42".
     */
    protected void StatAdvExposure(long pk, int index) {
        statItemExposure(
                "aid",
                String.valueOf(pk),
                index
        );
    }

    @Override
    protected void analysisStatData(JSONObject json) {
        if(json == null) return;
        mCardStatInfo = new ClickStatInfo(json.optString("position"));
    }
}
