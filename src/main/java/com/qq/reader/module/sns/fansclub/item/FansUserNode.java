/*
 * Parses one fan's profile and standing from server JSON into public fields, plus a fans value and
 * rank that can only be read.
 */
package com.qq.reader.module.sns.fansclub.item;

import org.json.JSONObject;

/**
 * The user's place in a book's fans club: name, avatar, fans level, fans value and rank, and where
 * the user's page is (a user centre when userCenterType is above 0, else the profile).
 */
public class FansUserNode {
    public String name = "";
    public String icon = "";
    public int level;
    public int userCenterType;
    public String userCenterUrl = "";
    public String profileUrl = "";
    private long fansValue;
    private int rank;

    public void parseData(JSONObject json) {
        // Reads from a nested user object when there is one, else from the given object itself, so
        // both the rank rows and the user block parse here.
        JSONObject user = json.optJSONObject("user");
        JSONObject src = user != null ? user : json;
        // Absent keys give empty strings and zeros.
        name = src.optString("nickname");
        icon = src.optString("icon");
        level = src.optInt("fansLevel");
        userCenterType = src.optInt("userCenterType");
        userCenterUrl = src.optString("userCenterUrl");
        // profileUrl takes the uid field as it stands.
        profileUrl = src.optString("uid");
        fansValue = src.optLong("fansValue");
        rank = src.optInt("rank");
    }

    public long getFansValue() {
        return fansValue;
    }

    public int getRank() {
        return rank;
    }
}
