/*
 * Holds the user behind a comment or reply, filled by parse from the comment JSON's "user" object.
 * Several fields mirror one another, so that code reading either name sees the same value:
 * authorFlag and isAuthor copy userType, and fanLevel copies fansLevel. The object stays mutable,
 * and ReplyItem sets uid and nickname directly when it unparcels.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * The user of a comment or reply, as the comment JSON's "user" object gives it: name and avatar,
 * whether an author, and the marks shown beside the name (levels, VIP, role, KOL).
 */
public class UserNode {
    /**
     * String fields start as "", so a user that was never parsed shows empty text rather than
     * null.
     */
    public String uid = "";
    public String nickname = "";
    public String avatarUrl = "";
    /** 0 an ordinary user, above 0 an author (with authorId). */
    public int userType;
    public String authorId = "";
    /** Non-zero: the owner of what is commented on (book author, list owner). */
    public int masterFlag;
    public int activityLevel;
    /** -1: no fans level. */
    public int fansLevel = -1;
    public int userLevel;
    /** 1 admin, 2 KOL. */
    public int role;
    public int monthVip;
    public String kolId = "";
    /** 1: banned in this book's club. */
    public int blackStatus;
    /** Above 0: an author (the comment cards' badge rules). */
    public int authorFlag;
    public int isAuthor;
    /** The name is shown in red (a special user). */
    public boolean isRedName;
    /** The fans level as the comment cards read it (-1: none). */
    public int fanLevel = -1;
    /** 1 admin, 2 senior admin. */
    public int adminType;
    /** 1 month VIP, 2 year VIP. */
    public int vipLevel;
    public int rankLevel;
    public int topUser;
    public int roleTag;
    public int myzLevel;
    public int monthIconType;
    /** 0 not followed, 1 followed, 2 each other, 3 follows me. */
    public int followState;
    public String kolInfo = "";
    /** The author's level (0: not an author). */
    public int authorLevel;
    /** The fans sticker the user wears: its picture, id and name (empty: none). */
    public String stickerUrl = "";
    public String stickerId = "";
    public String stickerName = "";

    public UserNode() {
    }

    /**
     * A null json leaves every default in place.
     */
    public UserNode(JSONObject json) {
        parse(json);
    }

    public void parse(JSONObject json) {
        // A null json changes nothing; otherwise every field is overwritten, and a missing key
        // turns a string field into "" and a number into 0, except the fans levels.
        if (json == null) {
            return;
        }
        uid = json.optString("uid");
        nickname = json.optString("nickname");
        avatarUrl = json.optString("icon");
        // userType is read from "isauthor", and the two author fields below copy it.
        userType = json.optInt("isauthor");
        authorId = json.optString("authorId");
        masterFlag = json.optInt("isMaster");
        activityLevel = json.optInt("activelevel");
        // A missing "fanslevel" gives -1, never 0; fanLevel below copies this value.
        fansLevel = json.optInt("fanslevel", -1);
        userLevel = json.optInt("userlevel");
        role = json.optInt("role");
        monthVip = json.optInt("vipStatus");
        kolId = json.optString("kolId");
        blackStatus = json.optInt("black");
        authorFlag = userType;
        isAuthor = userType;
        // Only a value of exactly 1 makes the name red.
        isRedName = json.optInt("isRedName") == 1;
        fanLevel = fansLevel;
        adminType = json.optInt("adminType");
        vipLevel = json.optInt("vipLevel");
        rankLevel = json.optInt("rankLevel");
        topUser = json.optInt("topUser");
        roleTag = json.optInt("roleTag");
        myzLevel = json.optInt("myzLevel");
        monthIconType = json.optInt("monthIconType");
        followState = json.optInt("followState");
        // kolInfo is the raw "kols" string, stored unparsed.
        kolInfo = json.optString("kols");
        authorLevel = json.optInt("authorLevel");
        stickerUrl = json.optString("stickerUrl");
        stickerId = json.optString("stickerId");
        stickerName = json.optString("stickerName");
    }
}
