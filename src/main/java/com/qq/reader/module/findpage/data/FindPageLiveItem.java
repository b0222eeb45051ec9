/*
 * Holds one pinned live show read from JSON by parseData; the getters return what the last parse
 * stored.
 */
package com.qq.reader.module.findpage.data;

import org.json.JSONObject;

/**
 * The pinned live show of the find page.
 */
public class FindPageLiveItem {
    private String title;
    private String intro;
    private String nickName;
    private String avatarUrl;
    private String coverUrl;
    private String qurl;
    private long userId;
    private int userType;
    private int liveStatus;
    private long endTime;

    /**
     * Each call overwrites every field; missing keys give empty strings or 0.
     */
    public void parseData(JSONObject obj) {
        title = obj.optString("title");
        intro = obj.optString("intro");
        nickName = obj.optString("nickName");
        // The JSON keys differ from the field names here: avatar, cover and uid feed avatarUrl,
        // coverUrl and userId.
        avatarUrl = obj.optString("avatar");
        coverUrl = obj.optString("cover");
        qurl = obj.optString("qurl");
        userId = obj.optLong("uid");
        userType = obj.optInt("userType");
        liveStatus = obj.optInt("liveStatus");
        endTime = obj.optLong("endTime");
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getQurl() {
        return qurl;
    }

    public long getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public long getEndTime() {
        return endTime;
    }
}
