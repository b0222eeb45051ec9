/*
 * Holds a quoted reply parsed from JSON, so CommentItem can show the text it answers and the name
 * it was sent to. It also implements Parcelable so it can go in an Intent. Only repliedNick,
 * content, preview and the user's uid and nickname cross the parcel; every other UserNode field
 * arrives at its default.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A reply quoted by another one ("reply" in a reply's JSON): its text, its user and the name it
 * answered. It travels to the reply box as a Parcelable.
 */
public class ReplyItem extends BaseItem implements Parcelable {
    private String repliedNick = "";
    private String content = "";
    private String preview = "";
    private UserNode user = new UserNode();

    /**
     * Used before parseData; the fields start as "" and a fresh UserNode.
     */
    public ReplyItem() {
    }

    @Override
    public void parseData(JSONObject obj) {
        if (obj == null) {
            return;
        }
        repliedNick = obj.optString("repliednick");
        content = obj.optString("content");
        preview = obj.optString("preview");
        // The user is replaced even when "user" is absent, which leaves the UserNode defaults.
        user = new UserNode(obj.optJSONObject("user"));
    }

    public String getRepliedNick() {
        return repliedNick;
    }

    public String getContent() {
        return content;
    }

    public UserNode getUser() {
        return user;
    }

    /**
     * user is never null here: it starts as a new UserNode, and both parseData and the parcel
     * constructor keep an object in place.
     */
    public String getNickName() {
        return user.nickname;
    }

    /**
     * Both null and "" count as no preview.
     */
    public boolean hasPreview() {
        return preview != null && !preview.isEmpty();
    }

    public String getPreview() {
        return preview;
    }

    /** Without a server preview the quoted text itself is shown. */
    public String getDefaultPreview() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: the Parcel constructor reads the same five strings
        // in this same order, and changing one side alone mixes up the fields.
        dest.writeString(repliedNick);
        dest.writeString(content);
        dest.writeString(preview);
        dest.writeString(user.uid);
        dest.writeString(user.nickname);
    }

    /**
     * Field initializers run before this body, so user already exists when its uid and nickname
     * are set.
     */
    protected ReplyItem(Parcel in) {
        repliedNick = in.readString();
        content = in.readString();
        preview = in.readString();
        user.uid = in.readString();
        user.nickname = in.readString();
    }

    /**
     * The Creator that Android's Parcelable contract needs in order to rebuild a ReplyItem from a
     * parcel.
     */
    public static final Creator<ReplyItem> CREATOR = new Creator<ReplyItem>() {
        @Override
        public ReplyItem createFromParcel(Parcel source) {
            return new ReplyItem(source);
        }

        @Override
        public ReplyItem[] newArray(int size) {
            return new ReplyItem[size];
        }
    };
}
