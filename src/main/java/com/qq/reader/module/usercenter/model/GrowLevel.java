/*
 * Holds one user's grow-level figures as parse last read them from JSON. The getters return those
 * values unchanged, and every field stays 0 until a non-null object is parsed.
 */
package com.qq.reader.module.usercenter.model;

import org.json.JSONObject;

/** A user's grow level: the level (1-6), its stars (0-5), the points and the points still needed. */
public class GrowLevel {
    private int level;
    private int starCount;
    private long points;
    private long gap;

    /** Reads {level, star, points, gap}; a null object leaves level 0. */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        // optInt and optLong give 0 for a missing or non-numeric key, so a partial object resets
        // the absent fields to 0.
        level = json.optInt("level");
        starCount = json.optInt("star");
        points = json.optLong("points");
        gap = json.optLong("gap");
    }

    public int getLevel() {
        return level;
    }

    public int getStarCount() {
        return starCount;
    }

    public long getPoints() {
        return points;
    }

    public long getGap() {
        return gap;
    }
}
