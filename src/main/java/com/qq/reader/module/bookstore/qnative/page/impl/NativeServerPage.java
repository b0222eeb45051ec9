/*
 * Parses a server list that pages by itself. parseData runs the base parse, then parseComment for
 * the page's own data, then addCards for every object in "sections" with the whole reply. Last, it
 * stamps lastUpdateTime with the wall clock. The cards field is the base cardList itself, so cards
 * added under either name appear in both. Paging goes on while isPageFull reports a full page.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A page of a server list that pages by itself (comment and reply lists). Its reply holds the
 * page's own data (parsed by {@link #parseComment}) and "sections": each names a "type" (and maybe a
 * "title") whose data sits in the reply under that type; {@link #addCards} turns each section into
 * cards. A next page ("nextpage" signal) shows no header cards; its cards are appended.
 */
public abstract class NativeServerPage extends NativePageBase {
    /** The page's cards: the same list as {@link #getCardList()}. */
    protected final List<BaseCard> cards = cardList;
    /**
     * Wall-clock milliseconds of the last finished parseData; 0 until the first parse.
     */
    protected long lastUpdateTime;

    public NativeServerPage(Bundle bundle) {
        super(bundle);
    }

    public List<BaseCard> getCards() {
        return cards;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        parseComment(json);
        JSONArray sections = json.optJSONArray("sections");
        // A reply without "sections" still gets its own data read and its time stamped.
        if (sections != null) {
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.optJSONObject(i);
                if (section != null) {
                    addCards(section, json);
                }
            }
        }
        // Set only after all sections are parsed, so a throw while parsing leaves the previous
        // time in place.
        setLastUpdateTime(System.currentTimeMillis());
    }

    /** Reads the page's own data (before its sections). */
    public void parseComment(JSONObject jsonObject) {
    }

    /** Adds the cards of one section; dataJson is the whole reply. */
    protected abstract void addCards(JSONObject section, JSONObject dataJson);

    /** A next page shows only the list, no header cards. */
    public boolean shouldHideHeaderCards() {
        // Written this way round, it yields false rather than throwing when the signal is absent.
        return "nextpage".equals(arguments.getString("URL_BUILD_PERE_SIGNAL"));
    }

    public void setLastUpdateTime(long updateTime) {
        lastUpdateTime = updateTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public boolean canLoadMore() {
        // Always true; whether another page is really fetched is decided by hasNextPage.
        return true;
    }

    @Override
    public boolean hasNextPage() {
        return isPageFull();
    }
}
