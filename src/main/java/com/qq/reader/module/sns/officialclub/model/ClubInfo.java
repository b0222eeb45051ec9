/*
 * Holds one official club as read from the server's JSON. parseData fills every field and the
 * getters only read them. Until parseData runs, the strings are null, the count is zero and there
 * are no managers.
 */
package com.qq.reader.module.sns.officialclub.model;

import com.qq.reader.module.bookstore.qnative.item.UserNode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An official club: its name, intro, comment count, background picture and managers. */
public class ClubInfo {
    private String name;
    private String intro;
    private long commentCount;
    private String bgImageUrl;
    /**
     * The list is created once and refilled on each parse. getManagers returns this same list, so
     * a caller holding it sees later parses.
     */
    private final List<UserNode> managers = new ArrayList<>();

    /** Reads {name, intro, commentCount, bgImage, managers: [user, ...]}. */
    public void parseData(JSONObject json) {
        // Missing keys give empty strings and 0, not nulls.
        name = json.optString("name");
        intro = json.optString("intro");
        commentCount = json.optLong("commentCount");
        bgImageUrl = json.optString("bgImage");
        // Clearing first lets the same object be parsed again without keeping the managers of the
        // last parse.
        managers.clear();
        JSONArray list = json.optJSONArray("managers");
        // A missing "managers" array leaves the list empty.
        for (int i = 0; list != null && i < list.length(); i++) {
            managers.add(new UserNode(list.optJSONObject(i)));
        }
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public List<UserNode> getManagers() {
        return managers;
    }
}
