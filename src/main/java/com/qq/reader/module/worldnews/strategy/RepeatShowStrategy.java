/*
 * Shows now like FirstShowStrategy, and the manager also lets it repeat an already shown news.
 */
package com.qq.reader.module.worldnews.strategy;

/**
 * 循环展示
 */
public class RepeatShowStrategy extends WorldNewsStrategy {
    @Override
    public boolean shouldShowNow() {
        return true;
    }

    @Override
    public boolean shouldShowLater() {
        return false;
    }
}
