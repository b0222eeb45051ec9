/*
 * Builds a store page from an enter bundle and keeps its cards in shown order, and also in cardMap
 * under each card's key. getRequestUrl builds the URL and remembers it as the cache key,
 * loadPageData parses the reply through parseData (which subclasses extend to add cards), and
 * onLoadSuccess lets each card prepare itself. For paging, copyFrom replaces the cards with a
 * reloaded page's cards, addMore appends the next page's cards, and the page stamp or index picks
 * what is asked for next. saveCache writes jsonData under the URL when caching is on.
 */
package com.qq.reader.module.bookstore.qnative.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.NativePageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A native page of the store: made from an enter bundle (by {@link
 * com.qq.reader.module.bookstore.qnative.NativePageFactory}), loaded from the URL that
 * {@link #buildUrl(Bundle)} gives, and parsed by {@link #parseData(JSONObject)} into its cards,
 * which its fragment shows in order.
 */
public abstract class NativePage extends NativeBasePage {
    /** The page's cards, in the order they are shown. */
    protected final List<BaseCard> cardList = new ArrayList<>();
    /** The cards by the key the page files them under (type or id). */
    protected final Map<String, BaseCard> cardMap = new HashMap<>();
    /** The enter bundle. */
    protected Bundle arguments;
    /**
     * The raw reply text and its parsed form are both set by parseData; serialize writes the text
     * and saveCache writes the object.
     */
    protected String jsonString;
    protected JSONObject jsonData;
    /** The paging stamp the server gave for the next page (0: none). */
    protected long pageStamp;

    /**
     * The listener is handed to every card, both now and whenever cards are taken in from another
     * page.
     */
    private EventListener mEventListener;
    private Fragment mFragment;
    /**
     * mUrl holds the latest URL from getRequestUrl and keys the cache; it is null until
     * getRequestUrl first runs.
     */
    private String mUrl;
    /**
     * mExpireTime is the freshness window in ms, 0 until setExpireTime; mDataTime is the
     * wall-clock time of the last parse, 0 before the first.
     */
    private long mExpireTime;
    private long mDataTime;
    private int mRefreshAction;
    private int mRequestType;
    /**
     * mLastLoadCount is the number of cards the latest load brought, and it drives hasNextPage.
     */
    private int mLastLoadCount;

    public NativePage(Bundle arguments) {
        // A null bundle becomes an empty one, so arguments is never null and the bundle reads
        // below need no null check.
        this.arguments = arguments != null ? arguments : new Bundle();
    }

    public Bundle getEnterBundle() {
        return arguments;
    }

    public Bundle getExtraBundle() {
        return arguments;
    }

    /** The same as {@link #getEnterBundle()}. */
    public Bundle getPageArguments() {
        return arguments;
    }

    /** The same as {@link #getEnterBundle()}. */
    public Bundle getPageArgs() {
        return arguments;
    }

    /** The same as {@link #getEnterBundle()}. */
    public Bundle getPageBundle() {
        return arguments;
    }

    /** The fragment class that shows this page. */
    public Class getFragmentClass() {
        return NativePageFragmentforOther.class;
    }

    /** Binds the page to the fragment that shows it; the fragment becomes its cards' listener. */
    public void bindFragment(Fragment fragment) {
        mFragment = fragment;
        // Only a fragment that implements EventListener becomes the cards' listener; any other
        // fragment is stored without a listener.
        if (fragment instanceof EventListener) {
            setEventListener((EventListener) fragment);
        }
    }

    public Fragment getBindFragment() {
        return mFragment;
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
        // Cards already present get the new listener at once; cards added later get it in copyFrom
        // or addMore.
        for (BaseCard card : cardList) {
            card.setEventListener(listener);
        }
    }

    /** The cards in shown order; the list may be changed (a removed card leaves the page). */
    public List<BaseCard> getCardList() {
        return cardList;
    }

    public boolean hasData() {
        return !cardList.isEmpty();
    }

    /** Whether the page lists nothing (pages with headers count only their list). */
    public boolean isListEmpty() {
        return cardList.isEmpty();
    }

    /** Whether the latest load filled a whole page (so another may follow). */
    public boolean isPageFull() {
        return false;
    }

    /** Whether the loaded page has no cards. */
    public boolean isEmptyPage() {
        return cardList.isEmpty();
    }

    /** A screen the page opened has answered; pages that open screens for results override it. */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data,
                                 android.os.Handler handler) {
    }

    // ---- loading

    @Override
    public String getRequestUrl() {
        // The URL is rebuilt from the bundle on every call, so a changed bundle changes the URL.
        String url = buildUrl(arguments);
        // onUrlChanged fires only on a real change, including the first call, when mUrl is still
        // null.
        if (!TextUtils.equals(url, mUrl)) {
            mUrl = url;
            onUrlChanged(url);
        }
        return url;
    }

    /** The URL of the page's data, from its enter bundle. */
    public abstract String buildUrl(Bundle bundle);

    /** Called when the URL differs from the one the page had. */
    public void onUrlChanged(String newUrl) {
    }

    /** The URL the latest load used: the key of the page's cached data. */
    public String getPageCacheKey() {
        return mUrl;
    }

    @Override
    public void loadPageData(String json) throws Exception {
        // parseData runs first, so the count below is the number of cards this reply produced.
        parseData(new JSONObject(json));
        mLastLoadCount = cardList.size();
    }

    /** The data is in: each card then fetches what it fetches of its own ({@link BaseCard#selfPrepareData()}). */
    @Override
    public void onLoadSuccess(boolean fromCache, long time) {
        // The loop runs over a copy, so a card that changes cardList during selfPrepareData does
        // not break the iteration.
        for (BaseCard card : new ArrayList<>(cardList)) {
            card.selfPrepareData();
        }
        super.onLoadSuccess(fromCache, time);
    }

    /**
     * Turns the reply into cards. The base clears the earlier cards and keeps the raw data;
     * pages call it first and then add their cards.
     */
    public void parseData(JSONObject json) {
        // The old cards and the key map are cleared before the new data is stored, so a reload
        // never mixes old and new cards.
        cardList.clear();
        cardMap.clear();
        jsonData = json;
        jsonString = json.toString();
        // The parse time is the start of freshness for isExpired.
        mDataTime = System.currentTimeMillis();
    }

    @Override
    public JSONObject getJsonData() {
        return jsonData;
    }

    /** The page's channel sections (its tabs), for pages that have them. */
    protected NativePageData pageData;

    /** The sections a screen shows as tabs, one page each; null for a page without tabs. */
    public NativePageData getTabData() {
        return pageData;
    }

    /** Writes the page's current data (what its cache holds) to os. */
    public void serialize(java.io.OutputStream os) throws java.io.IOException {
        // Nothing is written before the first parse.
        if (jsonString != null) {
            os.write(jsonString.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Saves the page's current data (with what cards changed in it) as its cached reply; true when
     * saved.
     */
    public boolean saveCache() {
        // Saving needs three things: parsed data, a URL to use as the key, and a page that allows
        // caching; otherwise nothing is written.
        if (jsonData != null && mUrl != null && isCacheEnabled()) {
            // jsonData is written out again here, so any changes cards made to it are saved too;
            // the URL is the cache key.
            NativePageManager.getInstance().cacheImage(mUrl, new ByteArrayInputStream(
                    jsonData.toString().getBytes(StandardCharsets.UTF_8)), null);
            return true;
        }
        return false;
    }

    /** The server's reply is kept when the page allows caching. */
    @Override
    public boolean checkResponse(JSONObject response) {
        // The response argument is not used: what is cached is the data already parsed into
        // jsonData.
        return saveCache();
    }

    /** How long (ms) the loaded data stays fresh. */
    public void setExpireTime(long expireTime) {
        mExpireTime = expireTime;
    }

    @Override
    public boolean isExpired() {
        // For example, with a window of 60000 ms and data parsed 30000 ms ago, 30000 >= 60000 is
        // false, so the data is fresh. With the default window of 0, the data is always expired.
        return System.currentTimeMillis() - mDataTime >= mExpireTime;
    }

    public void setRefreshAction(int action) {
        mRefreshAction = action;
    }

    /** The same as {@link #setRefreshAction(int)}. */
    public void setLoadType(int type) {
        setRefreshAction(type);
    }

    public void setRequestType(int type) {
        mRequestType = type;
    }

    // ---- paging

    public boolean isRefreshable() {
        return true;
    }

    public boolean canLoadMore() {
        // The base does not page; a paging subclass overrides this, and hasNextPage depends on it.
        return false;
    }

    /** The index this page was asked for (KEY_PAGEINDEX, 1 for the first page). */
    public long getCurrentPageIndex() {
        // A bundle without KEY_PAGEINDEX counts as page 1.
        return arguments.getLong("KEY_PAGEINDEX", 1);
    }

    /** The index of the page after this one: the server's stamp, or the next number. */
    public long getNextPageIndex() {
        // For example, with no stamp and current index 3 the next index is 4; with a stamp of 57
        // it is 57.
        return pageStamp != 0 ? pageStamp : getCurrentPageIndex() + 1;
    }

    /** The same as {@link #getNextPageIndex()}: what the next page is asked for. */
    public long getPageIndex() {
        return getNextPageIndex();
    }

    /** Whether another page may follow: the page pages, and the latest load brought cards. */
    public boolean hasNextPage() {
        // An empty last load ends paging even when the page could load more.
        return canLoadMore() && mLastLoadCount > 0;
    }

    /** Whether this page was loaded as the next page of another (see initNextPageBundle). */
    public boolean isNextPage() {
        return "nextpage".equals(arguments.getString("URL_BUILD_PERE_SIGNAL"));
    }

    /** Takes another (freshly loaded) page's data in place of this page's. */
    public void copyFrom(NativePage other) {
        if (other == null || other == this) {
            return;
        }
        // Cards the new page does not share are told to destroy themselves; shared cards survive.
        for (BaseCard card : cardList) {
            if (!other.cardList.contains(card)) {
                card.onCardShouldDestroy();
            }
        }
        cardList.clear();
        cardMap.clear();
        // Incoming cards are moved onto this page's listener, because the other page may have had
        // a different one or none.
        for (BaseCard card : other.cardList) {
            card.setEventListener(mEventListener);
        }
        cardList.addAll(other.cardList);
        cardMap.putAll(other.cardMap);
        jsonData = other.jsonData;
        jsonString = other.jsonString;
        // The paging state comes along with the cards, so the next page after the copy follows the
        // other page.
        pageStamp = other.pageStamp;
        mLastLoadCount = other.mLastLoadCount;
    }

    /** Appends a loaded next page's cards to this page. */
    public void addMore(NativePage next) {
        if (next == null) {
            return;
        }
        // The next page's cards get this page's listener before they are appended.
        for (BaseCard card : next.cardList) {
            card.setEventListener(mEventListener);
        }
        cardList.addAll(next.cardList);
        cardMap.putAll(next.cardMap);
        // After appending, this page asks for what comes after the appended page: the stamp and
        // index are taken from it.
        pageStamp = next.pageStamp;
        arguments.putLong("KEY_PAGEINDEX", next.getCurrentPageIndex());
        // Only the appended page's cards count here, so an empty next page stops hasNextPage.
        mLastLoadCount = next.cardList.size();
    }

    /** Whether this page was asked for as the next page of a list (see loadNextPage). */
    public boolean isLoadMore() {
        return "nextpage".equals(arguments.getString("URL_BUILD_PERE_SIGNAL"));
    }

    /** The same as {@link #copyFrom(NativePage)}: a reloaded page's data replaces this page's. */
    public void replaceData(NativePage other) {
        copyFrom(other);
    }

    /** Whether no page follows this one. */
    public boolean isLastPage() {
        // A page that cannot load more is always the last page.
        return !hasNextPage();
    }

    /** What the screen hands back to its opener when it closes (null: nothing). */
    public android.content.Intent getResultIntent() {
        return null;
    }
}
