/*
 * Gives the same answers as FirstShowStrategy: show now at registration, never a delayed request.
 */
package com.qq.reader.module.worldnews.strategy;

/**
 * 强制展示
 */
public class ForceShowStrategy extends WorldNewsStrategy {
    @Override
    public boolean shouldShowNow() {
        return true;
    }

    @Override
    public boolean shouldShowLater() {
        return false;
    }
}
