/*
 * Holds the card's JSON, parsed state, items and host, and serves the adapter and the page.
 * fillData stores the JSON, then reads stat data, the "more" link and the card's own data, and any
 * exception becomes false. inflateView makes the view once and attachView binds it on each
 * showing. doReSave writes changes back into the stored JSON and saves the page cache. The stat
 * methods build parameter maps from the card's stat info plus item keys.
 */
package com.qq.reader.module.bookstore.qnative.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.stat.newstat.StatNode;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.stat.newstat.statinfo.ClickStatInfo;
import com.qq.reader.common.stat.newstat.statinfo.StatInfo;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * One card of a native page: parsed from its part of the page's JSON ({@link #parseData}), shown
 * in the view that {@link #getResLayoutId()} names ({@link #attachView()} binds it), with its
 * items and its host ({@link EventListener}).
 */
public abstract class BaseCard implements StatNode {
    private static final String TAG = "BaseCard";
    /**
     * One generator is shared by every card's shuffles.
     */
    private static final Random RANDOM = new Random();

    /** How many items the card shows at once. */
    protected int mDispaly = 1;
    protected String mShowTitle;
    protected String mServerTitle;
    protected String mPromotionName;
    protected ClickStatInfo mCardStatInfo;
    /** The card's "more" link, when its JSON has a "more" object. */
    protected CardMoreAction mMoreAction;
    /** The card's place among the page's cards, when the page sets it. */
    protected int mShowIndexOnPage = -1;
    protected long mFromBid;
    /** 1001: the card has what it shows without data from the server (a fixed notice ...). */
    protected int mDataState;
    /** The card's level in its list's order (a reply's floor ...); negative: none. */
    protected float mUILevel = -1f;

    /**
     * May be null, so the methods that use the page check it first.
     */
    private final NativePage mBindPage;
    private final String mType;
    private String mCardId;
    private EventListener mEventListener;
    private View mRootView;
    private JSONObject mCardJson;
    private final List<BaseItem> mItemList = new ArrayList<>();
    /**
     * The previous random pick, compared against so the next one differs.
     */
    private int[] mLastRandomIndex;
    private int mCategoryType;
    private boolean mShowDivider = true;
    private int mPosition = -1;

    public BaseCard(NativePage page, String type) {
        mBindPage = page;
        mType = type;
        // The card id equals the type until setCardId replaces it.
        mCardId = type;
    }

    /** The layout of the card's view. */
    public abstract int getResLayoutId();

    /** Binds the parsed data to {@link #getRootView()}. */
    public abstract void attachView();

    /** Binds the parsed data to the view given; cards that bind a given view override it. */
    public void attachView(View view) {
    }

    /** Reads the card's data; false when there is nothing to show. */
    protected abstract boolean parseData(JSONObject json) throws Exception;

    /** Parses the card's JSON: its stat data, then its own data. False when it can't be shown. */
    public boolean fillData(JSONObject json) {
        // A null JSON returns false without replacing the stored JSON.
        if (json == null) {
            return false;
        }
        // The JSON is stored before parsing, so even a card whose parse fails keeps it for
        // doReSave.
        mCardJson = json;
        // Order: stat data, then the "more" link, then the card's own data. An exception from any
        // of them ends the parse as false.
        return fill(() -> {
            analysisStatData(json);
            mMoreAction = CardMoreAction.parse(json.optJSONObject("more"));
            return parseData(json);
        });
    }

    /** Parses a card whose JSON is a list (e.g. a row of entrances). False when it can't be shown. */
    public boolean fillData(org.json.JSONArray json) {
        // The array is not stored, so doReSave does nothing for a card filled only from a list.
        return json != null && fill(() -> parseData(json));
    }

    /** Runs a parse; the server's title stands in for a missing one. False when the parse fails. */
    private boolean fill(java.util.concurrent.Callable<Boolean> parse) {
        try {
            boolean ok = parse.call();
            // The title fallback runs whenever the parse returns, even with false, but not when it
            // throws.
            if (mShowTitle == null) {
                mShowTitle = mServerTitle;
            }
            return ok;
        } catch (Exception e) {
            Logger.e(TAG, getClass().getSimpleName() + " parse failed: " + e);
            return false;
        }
    }

    /** Reads a list card's data; cards built from a list override it. */
    protected boolean parseData(org.json.JSONArray json) throws Exception {
        // Without an override, a list card reports false and is not shown.
        return false;
    }

    protected void analysisStatData(JSONObject json) {
    }

    // ---- view

    /** Makes the card's view from its layout (the list adapter calls it once per card). */
    public View inflateView(Context context, ViewGroup parent) {
        // The parent only supplies layout params (attachToRoot is false). The adapter adds the
        // view to the list.
        mRootView = LayoutInflater.from(context).inflate(getResLayoutId(), parent, false);
        return mRootView;
    }

    public View getRootView() {
        return mRootView;
    }

    /** Loads the image into the view; a tap on it runs the listener. */
    public void setImage(ImageView view, String url, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        ImageLoader.getInstance(view.getContext()).displayImage(url, view,
                ImageOptions.getInstance().getDefaultOptions());
        // The listener is always set, so a null listener clears an earlier one. setAvatarImage
        // instead keeps the earlier one.
        view.setOnClickListener(listener);
    }

    /** Loads a user's avatar (authorId set for authors); a tap on it runs the listener. */
    public void setAvatarImage(ImageView view, String url, String authorId, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        ImageLoader.getInstance(view.getContext()).displayImage(url, view,
                ImageOptions.getInstance().getAvatarOptions());
        if (listener != null) {
            view.setOnClickListener(listener);
        }
    }

    /** The badge of a user's activity level. */
    public int getActivityLevelIconId(int level) {
        // The level is not read, so every level gets the same badge; getFanLevelIconId and
        // getMYZLevelIconId do the same.
        return com.ixlefen.fangtang.R.drawable.badge_activity_level;
    }

    /** The badge of a user's fan level. */
    public int getFanLevelIconId(int level) {
        return com.ixlefen.fangtang.R.drawable.badge_fan_level;
    }

    /** The badge of an administrator (level 0 admin, 1 senior admin). */
    public int getAdminIconId(int level) {
        // A level of 1 or more gives the senior badge; 0 or a negative level gives the plain admin
        // badge.
        return level > 0 ? com.ixlefen.fangtang.R.drawable.badge_senior_admin
                : com.ixlefen.fangtang.R.drawable.badge_admin;
    }

    /** The badge of a user's MYZ level. */
    public int getMYZLevelIconId(int level) {
        return com.ixlefen.fangtang.R.drawable.badge_myz_level;
    }

    /** Whether a swipe on the card may act on it (cards that must not be swiped say false). */
    public boolean swipeEnable() {
        return true;
    }

    public void setShowDivider(boolean show) {
        mShowDivider = show;
    }

    /** The card's place in its list (set by the adapter). */
    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    // ---- identity and host

    public NativePage getBindPage() {
        return mBindPage;
    }

    /** The key the page created the card with, or the card's class name when it gave none. */
    public String getType() {
        // A null type falls back to the class name, so getLastCardName always has text to return.
        return mType != null ? mType : getClass().getSimpleName();
    }

    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        mCardId = cardId;
    }

    /** The book whose page built the card (for cards that act on that book). */
    public void setFromBid(long bid) {
        mFromBid = bid;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public EventListener getEvnetListener() {
        return mEventListener;
    }

    /** The type of the card shown just before this one on its page, or "" for the first. */
    public String getLastCardName() {
        if (mBindPage == null) {
            return "";
        }
        List<BaseCard> cards = mBindPage.getCardList();
        // indexOf is -1 for a card that is not on the page and 0 for the first card; both give "".
        int index = cards.indexOf(this);
        return index > 0 ? cards.get(index - 1).getType() : "";
    }

    public float getUILevel() {
        return mUILevel;
    }

    public int getCategoryType() {
        return mCategoryType;
    }

    public void setCategoryType(int categoryType) {
        mCategoryType = categoryType;
    }

    // ---- items

    public List<BaseItem> getItemList() {
        return mItemList;
    }

    public void addItem(BaseItem item) {
        mItemList.add(item);
    }

    /** Shows other items ("换一换"); cards that can do so override it. */
    public void refresh() {
    }

    /**
     * count distinct indexes below size, picked at random (换一换): when there are more items than
     * count, the pick differs from the previous one. fresh says whether the pick is made for
     * freshly parsed data; either way it becomes the card's current pick.
     */
    public int[] getRandomListIndex(int count, int size, boolean fresh) {
        // The count is clamped to the range 0..size. For example, count 3 with size 2 gives 2
        // indexes, and a negative count gives none.
        int n = Math.max(0, Math.min(count, size));
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            all.add(i);
        }
        int[] result = new int[n];
        // At most five shuffles. The loop stops early when the pick differs from the last one, or
        // when size <= n, because then every pick holds all items. Example: count 2, size 3, last
        // pick {0,2}; a shuffle starting [2,0,…] gives the same set, so it tries again. After five
        // equal sets, the last one is kept.
        for (int tries = 0; tries < 5; tries++) {
            Collections.shuffle(all, RANDOM);
            for (int i = 0; i < n; i++) {
                result[i] = all.get(i);
            }
            if (size <= n || mLastRandomIndex == null || !sameSet(result, mLastRandomIndex)) {
                break;
            }
        }
        // Stored as the current pick whatever fresh is, so the next call avoids it.
        mLastRandomIndex = result;
        return result;
    }

    private static boolean sameSet(int[] a, int[] b) {
        if (a.length != b.length) {
            return false;
        }
        // Clones are sorted, so the returned pick and the stored one keep their shuffled order.
        int[] x = a.clone();
        int[] y = b.clone();
        Arrays.sort(x);
        Arrays.sort(y);
        return Arrays.equals(x, y);
    }

    // ---- session and data

    public boolean isLogin() {
        return LoginManager.isLoggedIn();
    }

    public LoginUser getLoginUser() {
        return LoginManager.getLoginUser();
    }

    /** Whether the page's data is older than its expiry time. */
    public boolean isExpired() {
        // A card with no page counts as expired.
        return mBindPage == null || mBindPage.isExpired();
    }

    public String getPageCacheKey() {
        return mBindPage == null ? null : mBindPage.getPageCacheKey();
    }

    /**
     * Writes what the card changed back into its JSON ({@link #reSaveDataBuild}) and saves the
     * page's cached data, so the change shows the next time the page comes from the cache.
     */
    public void doReSave() throws JSONException {
        // reSaveDataBuild runs only when there is JSON, and the cache is saved only when it
        // reports a change and a page exists.
        if (mCardJson != null && reSaveDataBuild(mCardJson) && mBindPage != null) {
            mBindPage.saveCache();
        }
    }

    /** Puts the card's changed state into its JSON; true when something changed. */
    public boolean reSaveDataBuild(JSONObject json) throws JSONException {
        return false;
    }

    // ---- stats

    @Override
    public StatInfo getStatInfo() {
        return mCardStatInfo;
    }

    @Override
    public StatNode getParentStat() {
        return null;
    }

    /** Reports the card as seen (once per showing unless force). */
    public void cardExposure(boolean force) {
        // force is not read here, so every call reports.
        statColumnExposure();
    }

    public void statColumnExposure() {
        // With no key, no value and position -1, the map is empty, and only the card itself is
        // reported.
        statItemExposure(null, null, -1);
    }

    /** The stat parameters of a click on the card's item (key, value, pos); the jump carries them. */
    public StatParams statItemClick(String key, String value, int pos) {
        StatParams params = buildStatParams(key, value, pos);
        // Sent now, and also returned so a jump can carry the same parameters.
        StatReporter.send(params);
        return params;
    }

    public void statItemExposure(String key, String value, int pos) {
        StatReporter.report(itemStatMap(key, value, pos), this);
    }

    private StatParams buildStatParams(String key, String value, int pos) {
        StatParams params = new StatParams();
        if (mCardStatInfo != null) {
            // Card-level stat info goes in first, and the item's keys are added after it.
            mCardStatInfo.applyTo(params);
        }
        params.addParams(itemStatMap(key, value, pos));
        return params;
    }

    /**
     * For example, ("bid", "123", 2) gives {dt=bid, did=123, x=2}. A null key or value, or a
     * negative position, leaves that entry out.
     */
    private static Map<String, String> itemStatMap(String key, String value, int pos) {
        Map<String, String> map = new HashMap<>();
        if (key != null) {
            map.put("dt", key);
        }
        if (value != null) {
            map.put("did", value);
        }
        if (pos >= 0) {
            map.put("x", String.valueOf(pos));
        }
        return map;
    }

    /**
     * For cards that fetch data of their own after the page's (e.g. current counts): starts that
     * and returns true; the default has nothing to fetch.
     */
    public boolean selfPrepareData() {
        return false;
    }

    /** The card leaves its page (the page's data is replaced or its screen closes); cards that run timers stop them. */
    public void onCardShouldDestroy() {
    }
}
