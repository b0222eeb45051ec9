/*
 * parseData hands the "list" array to fillData, which rebuilds the item list with one
 * createListItem result per object entry. attachView then clears the root container and inflates
 * one row per item, passing each to bindItemView with its index. Subclasses choose the item type,
 * the row layout and, if needed, the binding.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.item.CardListItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A card that is a list: one item per entry of a JSON array ({@link #createListItem()}), each
 * shown in a row of {@link #getCardItemLayoutId()} under the card's root.
 */
public abstract class ListCardCommon extends BaseCard {

    public ListCardCommon(NativePage page, String type) {
        super(page, type);
    }

    /** A new, empty item of the list. */
    public abstract BaseItem createListItem();

    /** The layout of one row. */
    public abstract int getCardItemLayoutId();

    /** Shows the item in its row; list cards whose rows bind themselves override it. */
    protected void bindItemView(final BaseItem item, View view, int position) {
        // Items that aren't CardListItems still get a row, but it stays unbound and has no tap
        // handler.
        if (item instanceof CardListItem) {
            ((CardListItem) item).bindView(view, position, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.doClick(getEvnetListener());
                }
            });
        }
    }

    @Override
    public int getResLayoutId() {
        return com.ixlefen.fangtang.R.layout.list_card_common;
    }

    /** Reads the list's entries; false when there are none. */
    public boolean fillData(JSONArray array) {
        // Clearing first makes a refill replace the old items instead of appending; a null array
        // leaves the list empty and returns false.
        getItemList().clear();
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that aren't JSON objects are skipped, so row positions count only the kept
            // items.
            if (obj != null) {
                BaseItem item = createListItem();
                item.parseData(obj);
                addItem(item);
            }
        }
        // The card is valid only with at least one item; e.g. an array of three non-object entries
        // gives false.
        return !getItemList().isEmpty();
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        return fillData(json.optJSONArray("list"));
    }

    @Override
    public void attachView() {
        // The root view must be a ViewGroup, since rows are added to it directly.
        ViewGroup container = (ViewGroup) getRootView();
        // Removing old rows first keeps a repeated attachView from doubling the list.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (int i = 0; i < getItemList().size(); i++) {
            // attachToRoot is false so the row gets the container's layout params but is added
            // only after binding.
            View row = inflater.inflate(getCardItemLayoutId(), container, false);
            bindItemView(getItemList().get(i), row, i);
            container.addView(row);
        }
    }
}
