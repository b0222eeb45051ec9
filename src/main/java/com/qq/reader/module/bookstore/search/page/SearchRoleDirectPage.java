/*
 * Loads pages of search results that include direct role hits and turns them into search cards.
 * buildUrl reads the query from the bundle and stores searchKey, which parseData later hands to
 * SearchCardFactory, so buildUrl must run first. parseData attaches the page's event listener to
 * each card and updates hasMore, and it takes the next start offset from "nextstart". Paging
 * continues only while both hasMore and the base check allow it. Every load reports success or
 * failure under one RDM event name.
 */
package com.qq.reader.module.bookstore.search.page;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.page.NativePage2;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.bookstore.search.card.SearchBaseCard;
import com.qq.reader.module.bookstore.search.card.SearchCardFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRoleDirectPage extends NativePage2
{

    private String searchKey;
    public boolean hasMore = false;

    public SearchRoleDirectPage(Bundle bundle)
    {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle)
    {
        BookClubJump bookClubUIUtility = new BookClubJump(bundle);
        // A missing key gives an empty query rather than null.
        searchKey = bundle.getString("searchkey", "");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("key=").append(searchKey);
        // The start offset comes from KEY_PAGEINDEX, and a first load with no index starts at 0.
        stringBuilder.append("&start=").append(bundle.getLong("KEY_PAGEINDEX", 0L));
        // The page size of 10 matches the threshold used when parseData sets hasMore.
        stringBuilder.append("&n=").append(10);
        stringBuilder.append("&needDirect=").append(1);
        return bookClubUIUtility.buildUrl(AppConfig2.SEARCH_URL, stringBuilder.toString());
    }

    @Override
    public void copyFrom(NativePageBase nativePageBase, boolean isRefresh)
    {
        // on refresh the paging state is taken over from the reloaded page
        if (isRefresh)
            hasMore = ((SearchRoleDirectPage) nativePageBase).hasMore;
    }

    @Override
    public void parseData(JSONObject jsonObject)
    {
        super.parseData(jsonObject);
        JSONArray mJsonArray = jsonObject.optJSONArray("cardlist");
        if (mJsonArray != null)
        {
            // The factory receives the search key together with the raw card array.
            List<SearchBaseCard> mArrayList = SearchCardFactory.createCards(this, mJsonArray, searchKey);
            int mSize = mArrayList.size();
            for (int j = 0; j < mSize; j++)
            {
                SearchBaseCard card = mArrayList.get(j);
                card.setEventListener(getEventListener());
                cardList.add(card);
            }
            // a full page of 10 cards means more results may follow
            hasMore = cardList.size() >= 10;
        }
        // This is set even when "cardlist" is absent, and optInt yields 0 if "nextstart" is
        // missing.
        pageStamp = jsonObject.optInt("nextstart");
    }

    @Override
    public boolean canLoadMore()
    {
        // Loading more is always allowed; whether another page exists is decided by hasNextPage.
        return true;
    }

    @Override
    public boolean hasNextPage()
    {
        return hasMore && super.hasNextPage();
    }

    @Override
    public void onDataLoaded(boolean isSucc, long cost)
    {
    	super.onDataLoaded(isSucc, cost);
    	RDM.onUserAction("event_search_role_direct", true, cost, 0L, null, ReaderApplication.getApplicationImp());
    }
    
	@Override
	public void onDataLoadFailed(boolean isSucc, Exception e, long cost)
	{
		super.onDataLoadFailed(isSucc, e, cost);
    	// Failures use the same event name as successes, with the success flag set to false.
    	RDM.onUserAction("event_search_role_direct", false, cost, 0L, null, true, false, ReaderApplication.getApplicationImp());
	}

}
