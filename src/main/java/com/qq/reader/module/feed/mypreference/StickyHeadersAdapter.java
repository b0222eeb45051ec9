/*
 * Extends ListAdapter with header queries that all default to "no headers", so an adapter
 * overrides only the form it groups by.
 */
package com.qq.reader.module.feed.mypreference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter that may group its items under headers. Adapters answer in one of the forms
 * below (by position: getHeaderId/getNumberOfHeaders; by section: getNumberOfSections/
 * getCountForHeader); without headers every answer is 0.
 */
public interface StickyHeadersAdapter extends ListAdapter {
    default int getHeaderId(int position) {
        return 0;
    }

    /**
     * Delegates to getNumberOfHeaders, so an adapter that overrides only getNumberOfHeaders
     * answers both.
     */
    default int getHeaderCount() {
        return getNumberOfHeaders();
    }

    default int getNumberOfHeaders() {
        return 0;
    }

    default int getNumberOfSections() {
        return 0;
    }

    default int getCountForHeader(int header) {
        return 0;
    }

    /**
     * Returns no header view by default.
     */
    default View getHeaderView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
