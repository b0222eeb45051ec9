/*
 * Lets a screen take part in world-news display. An implementer must supply a strategy and may
 * override the defaults, which always allow showing and report no page origin.
 */
package com.qq.reader.module.worldnews.callback;

import android.content.Context;

import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;

/**
 * A screen that world news (a reader's big reward) may be shown on while it is registered with
 * {@link com.qq.reader.module.worldnews.controller.WorldNewsManager}: its strategy decides when.
 */
public interface WorldNewsCallback {
    WorldNewsStrategy getShowWorldNewsStrategy();

    /** Whether the screen lets news show at the moment. */
    default boolean isWorldNewsCanShow() {
        return true;
    }

    /** Where the screen is, for the stats of a shown news (-1: none). */
    default int getPageOrigin() {
        return -1;
    }

    /** The context to show news in; null while the screen can't show anything. */
    default Context getWorldNewsContext() {
        // An implementer that is not itself a Context gets null here unless it overrides this.
        return this instanceof Context ? (Context) this : null;
    }
}
