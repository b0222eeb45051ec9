/*
 * Binds one parsed fans-rank row to its layout. parseData fills the card's FansRankItem from the
 * row JSON, and attachView writes its place, name and fans value into the three text views.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.sns.fansclub.item.FansRankItem;

import org.json.JSONObject;

/** A row of the fans rank: the fan's place, name and fans value. */
public class FansRankItemCard extends BaseCard {

    private final FansRankItem item = new FansRankItem();

    public FansRankItemCard(NativePage nativePage, String cardId) {
        super(nativePage, cardId);
    }

    public FansRankItem getItem() {
        return item;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fans_rank_item_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Always reports success, so every parsed row becomes a card; fields absent from the JSON
        // read as 0 or empty.
        item.parseData(json);
        return true;
    }

    @Override
    public void attachView() {
        View root = getRootView();
        // Needs the root view already inflated from the rank-row layout.
        TextView pos = ViewUtils.findView(root, R.id.fans_rank_pos);
        TextView name = ViewUtils.findView(root, R.id.fans_rank_name);
        TextView value = ViewUtils.findView(root, R.id.fans_rank_value);
        pos.setText(String.valueOf(item.getRank()));
        name.setText(item.name);
        value.setText(String.valueOf(item.getFansValue()));
    }
}
