/*
 * Base of the show strategies: both answers default to false, so a subclass overriding neither
 * acts like NeverShowStrategy.
 */
package com.qq.reader.module.worldnews.strategy;

/**
 * 策略
 */
public abstract class WorldNewsStrategy {
    int threshold = 666;
    int retryCount = 3;
    int shortIntervalMillis = 10 * 60 * 1000;
    int longIntervalMillis = 120 * 60 * 1000;

    public boolean shouldShowNow() {
        return false;
    }

    public boolean shouldShowLater() {
        return false;
    }
}
