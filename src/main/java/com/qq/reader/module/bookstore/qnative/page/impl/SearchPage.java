/*
 * Builds the search-result request from the enter bundle and parses the reply into result cards,
 * paging state and bottom-bar state. buildUrl decodes the stored key, re-encodes it, and joins it
 * with the action tag, page number, start offset and any raw filter text. parseData reads the same
 * bundle again, so each card learns the page number and key it belongs to. When the list loads
 * more, addMore carries the next page's number and offset over, and hasNextPage compares that
 * number with pageCount.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.qq.reader.module.bookstore.search.card.SearchBaseCard;
import com.qq.reader.module.bookstore.search.card.SearchCardFactory;
import com.qq.reader.module.bookstore.search.card.SearchDialogData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a search tab's results (searchkey, the tab's KEY_ACTIONTAG, searchpageNO and the
 * server's nextstart, the tab's filter in searchParams): the result cards, how many pages there
 * are, and the related words and "ask for a book" entry shown under them.
 */
public class SearchPage extends NativePageBase {
    /** Page type of search pages (the fragment handles only these). */
    public static final int PAGE_TYPE_SEARCH = 1;

    /** 0: results of the key itself; 1: the tab's filter left nothing. */
    public int resultType;
    /**
     * Never below 1 after a parse (see parseData).
     */
    public int pageCount = 1;
    /**
     * Start offset for the next request, from the reply's "nextstart"; copied forward by addMore.
     */
    public int nextStart;
    /** What the bottom bar offers: 0 nothing, 1 "ask for a book", 2 related words. */
    public int recommendType;
    /** The related words, each a JSON object text {keyword, id, type}. */
    public ArrayList<String> recommendWords = new ArrayList<>();
    /**
     * Raw "exact" value of the reply; 0 when absent.
     */
    public int exactFlag;
    /**
     * Falls back to the decoded key when the reply has no "queryWord".
     */
    public String queryWord;
    public SearchDialogData searchDialogData;
    public SearchTabInfo searchTabInfo;
    /** The number of the latest result page this page holds. */
    private int mLoadedPageNo = 1;

    public SearchPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public int getPageType() {
        return PAGE_TYPE_SEARCH;
    }

    @Override
    public String buildUrl(Bundle bundle) {
        String key = searchKey(bundle);
        // "book" is the default tag; a search-mode collection in the bundle overrides it.
        String tag = bundle.getString(BookClubJump.KEY_ACTIONTAG, "book");
        Serializable mode = bundle.getSerializable("searchParamSearchMode");
        if (mode instanceof ISearchParamCollection) {
            tag = ((ISearchParamCollection) mode).getActionTag();
        }
        StringBuilder query = new StringBuilder();
        // The key is decoded first and encoded here, so it is encoded exactly once; e.g. a stored
        // "a%20b" becomes "a b" and then "a+b" in the query.
        query.append("key=").append(encode(key));
        query.append("&actionTag=").append(tag);
        query.append("&pageNo=").append(bundle.getInt("searchpageNO", 1));
        query.append("&start=").append(bundle.getInt("nextstart", 0));
        // Appended as it is, without encoding, so it must already be in query form.
        String params = bundle.getString("searchParams");
        if (!TextUtils.isEmpty(params)) {
            query.append("&").append(params);
        }
        return new BookClubJump(bundle).buildUrl(AppConfig2.SEARCH_RESULT_URL, query.toString());
    }

    /** The key as typed: the bundle holds it URL-encoded. */
    private static String searchKey(Bundle bundle) {
        try {
            // decode turns "+" into a space and throws IllegalArgumentException on a malformed "%"
            // escape; in that case the raw text is used.
            return URLDecoder.decode(bundle.getString("searchkey", ""), "UTF-8");
        } catch (Exception e) {
            return bundle.getString("searchkey", "");
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            // On failure the key goes out unencoded.
            return s;
        }
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        String key = searchKey(getEnterBundle());
        int pageNo = getEnterBundle().getInt("searchpageNO", 1);
        // Recorded before the reply is read, so hasNextPage sees the page this reply answers.
        mLoadedPageNo = pageNo;
        resultType = json.optInt("resultType");
        // A missing, zero or negative "pageCount" counts as one page, which stops paging.
        pageCount = Math.max(1, json.optInt("pageCount", 1));
        nextStart = json.optInt("nextstart");
        recommendType = json.optInt("recommendType");
        exactFlag = json.optInt("exact");
        queryWord = json.optString("queryWord", key);
        // Cleared so that parsing again does not append the same words twice.
        recommendWords.clear();
        JSONArray words = json.optJSONArray("recommendWords");
        for (int i = 0; words != null && i < words.length(); i++) {
            JSONObject word = words.optJSONObject(i);
            if (word != null) {
                // Each word is kept as its JSON text, not parsed further.
                recommendWords.add(word.toString());
            }
        }
        searchDialogData = SearchDialogData.parse(json.optJSONObject("searchDialog"));
        List<SearchBaseCard> cards = SearchCardFactory.createCards(this, json.optJSONArray("cardlist"), key);
        for (SearchBaseCard card : cards) {
            // Each card remembers which result page it came from.
            card.setPageNo(pageNo);
            card.setEventListener(getEventListener());
            cardList.add(card);
        }
    }

    @Override
    public boolean canLoadMore() {
        return true;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public boolean hasNextPage() {
        // Example: page 2 of pageCount 3 with cards gives true, and page 3 of 3 gives false. A
        // page with no data also stops paging, whatever pageCount says.
        return mLoadedPageNo < pageCount && hasData();
    }

    @Override
    public void addMore(NativePage next) {
        super.addMore(next);
        if (next instanceof SearchPage) {
            // Without these copies this page would keep reporting the first page's number and
            // offset after loading more.
            mLoadedPageNo = ((SearchPage) next).mLoadedPageNo;
            nextStart = ((SearchPage) next).nextStart;
        }
    }

    @Override
    public boolean isExpired() {
        // Always expired, so in the data task a cached search result is shown first but never
        // replaces the network request.
        return true;
    }
}
