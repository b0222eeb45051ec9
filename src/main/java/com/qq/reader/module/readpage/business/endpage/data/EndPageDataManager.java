/*
 * Holds only the end page's listener type; every method has an empty default, so each section
 * overrides just the events it needs.
 */
package com.qq.reader.module.readpage.business.endpage.data;

import com.qq.reader.readengine.model.IBook;

/**
 * The end page's data: what its sections hear when the end page's JSON (the server's answer for
 * the finished book) arrives, and the loading and failed states of the page.
 */
public class EndPageDataManager {

    public interface EndPageListener {
        /** The end page's JSON for the book, handed to each section. */
        default void onDataLoaded(String json, IBook book) {
        }

        default void onLoadSuccess() {
        }

        /** The end page's JSON for a section (ReadTopLayout names it {@link #bindData}). */
        default void loadData(String json, IBook book) {
        }

        default void bindData(String json, IBook book) {
        }

        /** Shows what the section holds. */
        default void refreshView() {
        }

        default void onShowChanged(boolean isShow) {
        }

        /**
         * EndPagePresenter's failure path calls this with false, then showFailed with true.
         */
        default void showLoading(boolean isShow) {
        }

        default void showFailed(boolean isShow) {
        }
    }
}
