/*
 * Asks for an immediate show at registration, skipped if a toast appeared within ten minutes.
 */
package com.qq.reader.module.worldnews.strategy;

/**
 * 第一次展示
 */
public class FirstShowStrategy extends WorldNewsStrategy {
    @Override
    public boolean shouldShowNow() {
        return true;
    }

    @Override
    public boolean shouldShowLater() {
        return false;
    }
}
