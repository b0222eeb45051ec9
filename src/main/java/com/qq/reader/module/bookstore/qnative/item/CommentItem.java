/*
 * Fills one comment-list reply from the server's JSON, including its user (a UserNode) and, when
 * it quotes another reply, that reply as a ReplyItem. parseData must run before the fields mean
 * anything: until then they hold their defaults ("" strings, 0 counts, agreeStatus -1). The quoted
 * reply supplies two fallbacks: the replied-to name and the default preview text.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * One reply of a comment list (chapter, PK, book comment ...), as the server's JSON gives it: its
 * text, user, quoted reply, floor, time and counts, and the reader's agree status (0 agreed, -1
 * not).
 */
public class CommentItem extends BaseItem {
    public String replyId = "";
    public String commentId = "";
    public long bookId;
    public String content = "";
    public UserNode user = new UserNode();
    /** 1: a reply to another reply (quoted in originReply). */
    public int isReply;
    public String repliedNick = "";
    public boolean hasPreview;
    public String preview = "";
    public String defaultPreview = "";
    public ReplyItem originReply;
    public int agreeCount;
    /**
     * It stays -1 (not agreed) unless "agreestatus" is present, because the parse falls back to -1
     * too.
     */
    public int agreeStatus = -1;
    public int commentCount;
    public int bestStatus;
    public long timestamp;
    public String timeText = "";
    public int campType;
    private int floorIndex;
    private String floorText = "";

    @Override
    public void parseData(JSONObject obj) {
        if (obj == null) {
            return;
        }
        replyId = obj.optString("replyid");
        commentId = obj.optString("commentid");
        bookId = obj.optLong("bid");
        content = obj.optString("content");
        // The user is always replaced; a missing "user" object gives a UserNode with its defaults.
        user = new UserNode(obj.optJSONObject("user"));
        JSONObject reply = obj.optJSONObject("reply");
        // A quoted reply forces isReply to 1 whatever "isreply" says, and a missing "repliednick"
        // then falls back to the quoted reply's nickname.
        if (reply != null) {
            isReply = 1;
            originReply = new ReplyItem();
            originReply.parseData(reply);
            repliedNick = obj.optString("repliednick", originReply.getNickName());
        } else {
            isReply = obj.optInt("isreply");
            repliedNick = obj.optString("repliednick");
        }
        preview = obj.optString("preview");
        // hasPreview is derived here, so it follows the "preview" string; an absent preview gives
        // "" and false.
        hasPreview = preview.length() > 0;
        // The default preview is the quoted reply's own text, or "" when there is no quoted reply.
        defaultPreview = originReply != null ? originReply.getContent() : "";
        agreeCount = obj.optInt("agree");
        agreeStatus = obj.optInt("agreestatus", -1);
        commentCount = obj.optInt("replycount");
        bestStatus = obj.optInt("better");
        // The time comes from "createtime", then "createTimeStamp", then 0.
        timestamp = obj.optLong("createtime", obj.optLong("createTimeStamp"));
        timeText = obj.optString("timeText");
        campType = obj.optInt("camp");
        floorIndex = obj.optInt("index");
        floorText = obj.optString("floor");
    }

    /**
     * Only a "better" value of exactly 1 counts as best.
     */
    public boolean isBest() {
        return bestStatus == 1;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public String getFloorText() {
        return floorText;
    }
}
