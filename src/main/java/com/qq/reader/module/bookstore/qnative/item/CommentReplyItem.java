/*
 * Holds one reply shown under a comment; parseData fills the user, the ids, the text and the time
 * from the server's JSON. The local fields (filePath, extType, insertedUserId, originSignal,
 * originSignalType) are never touched by parseData, so a reply built by hand keeps them and a
 * parsed one leaves them at their defaults.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * A reply shown under a comment: who wrote it, its text and time, and what it answers. A reply the
 * user just sent is shown at once (before the server has it), with its local picture (filePath).
 */
public class CommentReplyItem extends BaseItem {
    public UserNode user = new UserNode();
    public String replyId;
    /** The reply this one answers, and its kind. */
    public String replyToId;
    public int replyType;
    public String replyUid;
    public String content;
    public long createTime;
    public long replyTime;
    /** A picture sent with the reply, kept locally, and the kind of attachment. */
    public String filePath;
    public int extType;
    /** A reply the user inserted: the user's id and the comment it went under. */
    public String insertedUserId;
    public String originSignal;
    public int originSignalType;

    @Override
    public void parseData(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // The user is always rebuilt; a missing "user" object gives default UserNode values.
        user = new UserNode(obj.optJSONObject("user"));
        replyId = obj.optString("replyid");
        replyToId = obj.optString("replyToId");
        replyType = obj.optInt("replyType");
        replyUid = obj.optString("uid");
        content = obj.optString("content");
        createTime = obj.optLong("createtime");
        // replyTime starts out equal to the server's creation time; a missing "createtime" makes
        // both 0.
        replyTime = createTime;
    }
}
