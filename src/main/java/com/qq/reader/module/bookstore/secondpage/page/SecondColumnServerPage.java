/*
 * Server-backed native page for a second-level column. buildUrl must run first, because it stores
 * the column data that getFragmentClass and loadPageConfig read later. parseData records the page
 * stamp and builds the section config once. It then turns each entry of "list" into cards through
 * SecondPageCardCreator and registers them with the page.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.NativePageData;
import com.qq.reader.module.bookstore.qnative.page.NativePage2;
import com.qq.reader.module.bookstore.secondpage.BaseColumnData;
import com.qq.reader.module.bookstore.secondpage.SecondPageCardCreator;
import com.qq.reader.module.bookstore.secondpage.util.ColumnUrlHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondColumnServerPage extends NativePage2 {

    /**
     * This is null until buildColumnUrl runs.
     */
    private BaseColumnData columnData;

    public SecondColumnServerPage(Bundle bundleExras) {
        super(bundleExras);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return buildColumnUrl(bundle);
    }

    protected String buildColumnUrl(Bundle bundleEx) {
        // A missing "columnData" parcelable fails here with IllegalArgumentException instead of
        // surfacing later as a missing URL.
        columnData = bundleEx.getParcelable("columnData");
        if (columnData == null) {
            throw new IllegalArgumentException("columnData must not be null");
        }
        final String url = columnData.getUrl();
        return ColumnUrlHelper.buildUrl(url, bundleEx);
    }

    @Override
    public boolean isServerPage() {
        return true;
    }

    @Override
    public boolean isLocalPage() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        Class clsFragment;
        // Load-more type 0, or no column data yet, selects the plain fragment. Any other value,
        // for example 1, selects the load-more fragment.
        if (columnData == null || columnData.getLoadMoreType() == 0) {
            clsFragment = NativePageFragmentforOther.class;
        } else {
            clsFragment = NativePageFragmentForCanLoadMore.class;
        }
        return clsFragment;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        pageStamp = json.optLong("pagestamp");
        loadPageConfig();
        JSONArray arrayCards = null;
        // getJSONArray throws when "list" is missing or not an array. The error is logged and the
        // page gets no cards.
        try {
            arrayCards = json.getJSONArray("list");
        } catch (JSONException e) {
            Logger.e("NativeServerPageOfSecondColumn", e.getMessage());
        }
        if (arrayCards != null && arrayCards.length() > 0) {
            List<BaseCard> cards = null;
            for (int i = 0; i < arrayCards.length(); i++) {
                // Each entry has its own try block, so a bad entry is logged and skipped while the
                // remaining entries still become cards.
                try {
                    JSONObject data = arrayCards.optJSONObject(i);
                    // The entry's "style" picks which card types the creator builds from its
                    // nested "data" object.
                    int cardStyle = data.optInt("style");
                    cards = SecondPageCardCreator.createCards(this, cardStyle, data.optJSONObject("data"));
                    addCards(cards);
                } catch (Exception e) {
                    Logger.e("NativeServerPageOfSecondColumn", e.getMessage());
                }
            }
        }
    }

    protected void loadPageConfig() {
        // The config is parsed only while pageData is null, so later responses for the same page
        // keep the first result.
        if (pageData == null) {
            try {
                // If columnData is null, the exception from this call is caught below and logged,
                // and pageData stays null.
                String config = columnData.getPageConfig();
                if (!TextUtils.isEmpty(config)) {
                    JSONObject json = new JSONObject(config);
                    pageData = new NativePageData();
                    pageData.parse(json);
                    // Only sections whose actionTag equals the KEY_ACTIONTAG argument end up
                    // selected; every other section is unselected.
                    String tag = arguments.getString("KEY_ACTIONTAG");
                    List<NativePageData.NativeSection> sections = pageData.getSections();
                    for (int i = 0; i < sections.size(); i++) {
                        NativePageData.NativeSection section = sections.get(i);
                        if (section != null) {
                            section.selected = section.actionTag.equals(tag);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("NativeServerPageOfSecondColumn", e.getMessage());
            }
        }
    }

    protected void addCards(List<BaseCard> cards) {
        if (cards != null && cards.size() > 0) {
            for (BaseCard card : cards) {
                // Each card gets the page's event listener before it is stored.
                card.setEventListener(getEventListener());
                cardList.add(card);
                // cardMap is keyed by card type. A later card of the same type replaces the
                // earlier one in the map, while cardList keeps both.
                cardMap.put(card.getType(), card);
            }
        }
    }
}
