/*
 * Holds what every search result card shares: the search key, card type and page number, which go
 * into mLogMap; a qurl opened on tap; and a one-time exposure report. attachView refreshes the log
 * map, sets the tap listener on the root view, and calls expose only on the first attach. The
 * static createSearchHitsString helpers give a SpannableString with each matched word coloured.
 */
package com.qq.reader.module.bookstore.search.card;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The base of the search result cards: the search key and result page the card came with, the
 * terms the server says matched (highlighted in the card's texts), a tap that opens the card's
 * qurl, and one exposure report per showing.
 */
public abstract class SearchBaseCard extends BaseCard {
    /** The colour the matched terms are drawn in. */
    private static final int HIT_COLOR = Color.rgb(0xF0, 0x6A, 0x2A);

    /** A term of the search key that matched the card's data, and how it matched (type). */
    public static class SearchTerm {
        public final String term;
        public final String type;

        /**
         * A null object gives empty term and type. A missing key also gives "" through optString.
         */
        public SearchTerm(JSONObject json) {
            term = json != null ? json.optString("term") : "";
            type = json != null ? json.optString("type") : "";
        }
    }

    /** Swaps a card in for the one it replaces (the keyword results' exchange). */
    public interface ExchangeController {
        void startExchange();

        void cancelExchange();
    }

    protected String mTitle;
    protected String mQURL;
    protected String mSearchKey;
    protected String mSearchCardType;
    /**
     * Page numbers start at 1 until setPageNo changes them.
     */
    protected int mPageNo = 1;
    /** The statistics of the card's events: the key, the card type and the result page. */
    protected HashMap<String, String> mLogMap = new HashMap<>();
    /**
     * Set on the first attachView, so a card that is attached again does not report exposure
     * twice.
     */
    private boolean mExposed;
    private ExchangeController mExchangeController;

    public SearchBaseCard(NativePage page, String type) {
        super(page, type);
        mSearchCardType = type;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // A qurl the card already holds is kept. Only an empty one is taken from the JSON. The
        // base always returns true, so it never rejects data.
        if (TextUtils.isEmpty(mQURL)) {
            mQURL = json.optString("qurl");
        }
        return true;
    }

    @Override
    public void attachView() {
        View root = getRootView();
        // Runs on every attach, before the listener and the exposure, so both see the current key,
        // type and page. Null values are stored as "".
        updateLogMap();
        if (root != null) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClickedCard();
                }
            });
        }
        // expose runs once per card object, however often it is attached.
        if (!mExposed) {
            mExposed = true;
            expose();
        }
    }

    private void updateLogMap() {
        mLogMap.put("key", mSearchKey == null ? "" : mSearchKey);
        mLogMap.put("type", mSearchCardType == null ? "" : mSearchCardType);
        mLogMap.put("page", String.valueOf(mPageNo));
    }

    /** Reports that the card was shown; the cards add their own events. */
    protected void expose() {
        cardExposure(false);
    }

    /** A tap on the card: opens its qurl when it has one; the cards add their own jumps. */
    public void doClickedCard() {
        // Both a qurl and an event listener are needed to get the activity. Without either, a tap
        // does nothing here.
        if (!TextUtils.isEmpty(mQURL) && getEvnetListener() != null) {
            Activity activity = getEvnetListener().getFromActivity();
            URLCenter.excuteURL(activity, mQURL);
        }
    }

    /** Whether the card can take part in an exchange. */
    public boolean enableExchange() {
        return false;
    }

    /** The card's exchange, or null when it takes no part in one. */
    public ExchangeController getExchangeContoller() {
        // Always null while enableExchange is false, whatever mExchangeController holds.
        return enableExchange() ? mExchangeController : null;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSearchKey() {
        return mSearchKey;
    }

    public void setSearchKey(String key) {
        mSearchKey = key;
    }

    public String getSearchCardType() {
        return mSearchCardType;
    }

    public void setSearchCardType(String type) {
        mSearchCardType = type;
    }

    public int getPageNo() {
        return mPageNo;
    }

    public void setPageNo(int pageNo) {
        mPageNo = pageNo;
    }

    /** The text with each matched term highlighted. */
    public static CharSequence createSearchHitsString(String text, List<SearchTerm> terms) {
        // A null text gives an empty string instead of a span.
        if (text == null) {
            return "";
        }
        List<String> words = new ArrayList<>();
        if (terms != null) {
            for (SearchTerm term : terms) {
                // Terms are used as they are. Empty ones are skipped later in highlight.
                words.add(term.term);
            }
        }
        return highlight(text, words);
    }

    /** The text with every occurrence of the key highlighted. */
    public static CharSequence createSearchHitsString(String text, String key) {
        if (text == null) {
            return "";
        }
        List<String> words = new ArrayList<>();
        // A null or empty key highlights nothing, and the text comes back uncoloured.
        words.add(key);
        return highlight(text, words);
    }

    private static CharSequence highlight(String text, List<String> words) {
        SpannableString span = new SpannableString(text);
        for (String word : words) {
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            // The search is case-sensitive and covers each word in turn, so spans of different
            // words may overlap.
            int from = 0;
            int at;
            while ((at = text.indexOf(word, from)) >= 0) {
                span.setSpan(new ForegroundColorSpan(HIT_COLOR), at, at + word.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search goes on after the hit, so hits never overlap within one word. For
                // example, "aaa" with "aa" colours only 0–2. Because the word is non-empty, from
                // always grows and the loop ends.
                from = at + word.length();
            }
        }
        return span;
    }
}
