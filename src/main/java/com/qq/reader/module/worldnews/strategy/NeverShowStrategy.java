/*
 * Answers no to both, so the manager posts nothing for it and never toasts on it.
 */
package com.qq.reader.module.worldnews.strategy;

/**
 * 拒绝展示
 */
public class NeverShowStrategy extends WorldNewsStrategy {

    @Override
    public boolean shouldShowNow() {
        return false;
    }

    @Override
    public boolean shouldShowLater() {
        return false;
    }
}
