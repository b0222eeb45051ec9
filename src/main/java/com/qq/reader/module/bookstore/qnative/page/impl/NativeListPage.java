/*
 * A base for list pages: parseData runs the common parse first and then the subclass's loadCards.
 * Refreshing by pull is governed by isSupportRefresh, which isRefreshable reads.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * A list page of the store whose cards the subclass makes from the reply ({@link #loadCards}).
 */
public abstract class NativeListPage extends NativePageBase {
    public NativeListPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // Runs after the base parse, so the subclass builds its cards on top of what the base
        // already read.
        loadCards(json);
    }

    /** Makes the page's cards from the reply. */
    protected abstract void loadCards(JSONObject json);

    /** Whether a pull refreshes the list. */
    public boolean isSupportRefresh() {
        return true;
    }

    @Override
    public boolean isRefreshable() {
        // Subclasses change refresh behaviour by overriding isSupportRefresh; this method only
        // forwards its answer.
        return isSupportRefresh();
    }
}
