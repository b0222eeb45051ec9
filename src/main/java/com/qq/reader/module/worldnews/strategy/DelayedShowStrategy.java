/*
 * Asks for a show-later request: shown at once if ten minutes passed, else retried after five.
 */
package com.qq.reader.module.worldnews.strategy;

/**
 * 延迟展示
 */
public class DelayedShowStrategy extends WorldNewsStrategy {
    @Override
    public boolean shouldShowNow() {
        return false;
    }

    @Override
    public boolean shouldShowLater() {
        return true;
    }
}
