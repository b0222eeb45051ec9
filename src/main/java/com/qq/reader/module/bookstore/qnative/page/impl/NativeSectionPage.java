/*
 * Parses a store page reply into cards, section by section. parseData runs the base parse first.
 * It then walks the "sections" array in order and hands each section, with the shared "data"
 * object, to the subclass's parseCards, so cards are added in the order the server lists the
 * sections. buildUrl only forwards to buildRequestUrl, and refresh support goes through
 * isSupportRefresh.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A store page whose reply lists its sections in order ("sections", each with a "type") and holds
 * each section's content in "data" under that type. The subclass turns a section into cards.
 */
public abstract class NativeSectionPage extends NativePageBase {
    public NativeSectionPage(Bundle arguments) {
        super(arguments);
    }

    /** The URL of the page's data, from its enter bundle. */
    public abstract String buildRequestUrl(Bundle bundle);

    @Override
    public String buildUrl(Bundle bundle) {
        return buildRequestUrl(bundle);
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONArray sections = json.optJSONArray("sections");
        JSONObject data = json.optJSONObject("data");
        // If either key is missing, no section cards are added, though the base parse has already
        // run.
        if (sections == null || data == null) {
            return;
        }
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.optJSONObject(i);
            // Entries of "sections" that are not objects are skipped rather than failing the page.
            if (section != null) {
                parseCards(section, data);
            }
        }
    }

    /** Adds the cards of one section. */
    protected abstract void parseCards(JSONObject section, JSONObject data);

    /** Whether the list shows a footer under the last card. */
    public boolean hasFooter() {
        return false;
    }

    /** Whether a pull refreshes the page. */
    public boolean isSupportRefresh() {
        return true;
    }

    @Override
    public boolean isRefreshable() {
        // Subclasses change refresh support by overriding isSupportRefresh, not this method.
        return isSupportRefresh();
    }
}
