/*
 * A mutable holder, so the card and whatever view it binds share one offset.
 */
package com.qq.reader.module.feed.bean;

/**
 * Where a horizontal scroller of a feed card stood, kept by the card so a rebound view comes back
 * to the same place.
 */
public class ScrollLocation {
    public int x;
}
