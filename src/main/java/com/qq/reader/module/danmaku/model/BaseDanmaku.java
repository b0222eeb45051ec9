/*
 * Plain data for one item, reached by drawers through the DanmakuModel subclass. It holds an id,
 * index, type and group, the text and gift URL, and a mutable map of bitmaps that a drawer looks
 * up by name.
 */
package com.qq.reader.module.danmaku.model;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * One bullet item: its type and group, the text it shows and the bitmaps its drawer paints
 * (keyed by name, e.g. "AVATAR", "BG", "GIFT").
 */
public class BaseDanmaku {
    private String id;
    private int index;
    private int type;
    private int groupId;
    private String text;
    private String giftUrl;
    /**
     * Final and returned as is by getBitmaps, so every caller fills and reads the same map. Its
     * keys are case-sensitive.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getText() {
        // Never returns null: unset text reads as an empty string, so drawers can measure it
        // directly.
        return text == null ? "" : text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public Map<String, Bitmap> getBitmaps() {
        return bitmaps;
    }
}
