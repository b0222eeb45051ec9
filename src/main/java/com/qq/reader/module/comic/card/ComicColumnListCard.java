/*
 * Turns the JSON "data" array into a list card of ComicColumnItem rows; each row parses its own
 * object and is drawn with the comic_column_item layout.
 */
package com.qq.reader.module.comic.card;

import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.column.ComicColumnItem;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicColumnListCard extends ListCardCommon{
    public ComicColumnListCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public BaseItem createListItem() {
        return new ComicColumnItem();
    }

    /**
     * Returns true only when "data" has at least one entry. A missing array keeps the old items
     * and returns false, and an empty array clears them and returns false.
     */
    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        boolean result = false;
        JSONArray jSONArray = jSONObject.optJSONArray("data");
        if(jSONArray != null){
            int len = jSONArray.length();
            getItemList().clear();
            if(len >0){
                for (int i = 0;i<len;i++){
                    // getJSONObject throws when an entry is not an object, so the exception ends
                    // the parse with only the earlier items added.
                    JSONObject subJSONObject = jSONArray.getJSONObject(i);
                    BaseItem item = createListItem();
                    item.parseData(subJSONObject);
                    addItem(item);
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public int getCardItemLayoutId() {
        return R.layout.comic_column_item;
    }
}
