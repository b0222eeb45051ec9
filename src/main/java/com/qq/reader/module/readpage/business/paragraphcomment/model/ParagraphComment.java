/*
 * Holds one paragraph comment as public mutable fields, which parseData fills from a server
 * JSONObject through optString, optInt, optLong and optBoolean. Missing keys fall back to "", 0 or
 * false instead of throwing. The reply text is passed through ReplyTextHelper before it is stored.
 * Start and end uuid, cid and offset values locate the marked text. mNote is the only field
 * parseData leaves untouched.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.model;

import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.readengine.model.BookNote;
import com.qq.reader.module.sns.reply.util.ReplyTextHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class ParagraphComment extends BaseItem implements Serializable {
    public String id;                //id
    public long creatTime;        //创建时间
    public int agreeCount;        //点赞数
    public String replyContent;    //评论内容
    public int isReply;        //被回复标志
    public String replyNickName; //被回复的昵称
    public boolean isReplyAuthor;
    public String replyAuthorId;
    public int paragraphOffset;    //段落在章节中的偏移
    public String originalContent;    //被回复的内容
    public long uin;
    public long authorId;
    public long replyUin;
    public long replyReplyUin;
    public int pub;
    public String userIcon;            //用户头像
    public String userName;            //用户名称
    public int fansLevel;            //粉丝等级
    public int activityLevel;        //活跃等级
    public int isAuthor;            //是否淡定哥
    public int isAdmin;            //是否管理员
    public String lineContent;
    public int isLocked;            //是否被冻结了
    public int startUuid;          //标注的位置属性(识别章节)
    public int startCid;           //标注的位置属性(识别段落)
    public int startOffset;        //标注的位置偏移
    public int endUuid;          //标注的位置属性(识别章节)
    public int endCid;           //标注的位置属性(识别段落)
    public int endOffset;        //标注的位置偏移
    public int isAgree;
    public BookNote mNote;
    public boolean isHotNote = false;   //是否热门

    /**
     * Every field except mNote is overwritten on each call, so values from an earlier parse do not
     * survive into the next one.
     */
    @Override
    public void parseData(JSONObject jsonObject) {

        id = jsonObject.optString("paraCmtId");
        creatTime = jsonObject.optLong("createTime");
        agreeCount = jsonObject.optInt("agree");
        // Stores the text after ReplyTextHelper.processContent, not the raw server string.
        replyContent = ReplyTextHelper.processContent(jsonObject.optString("replyContent"));
        isReply = jsonObject.optInt("isReply");
        replyNickName = jsonObject.optString("replyedNick");
        isReplyAuthor = jsonObject.optBoolean("replyedAuthor", false);
        replyAuthorId = jsonObject.optString("replyedAuthorId");
        originalContent = jsonObject.optString("originalContent");
        pub = jsonObject.optInt("pub");
        startUuid = jsonObject.optInt("startUuid");
        startCid = jsonObject.optInt("startCid");
        endUuid = jsonObject.optInt("endUuid");
        endCid = jsonObject.optInt("endCid");
        paragraphOffset = jsonObject.optInt("paragraphOffset");
        startOffset = jsonObject.optInt("startOffset");
        endOffset = jsonObject.optInt("endOffset");
        isAgree = jsonObject.optInt("isAgree", 0);
        uin = jsonObject.optLong("uin");
        // The key here is replayedUin, while the next line reads replyedReplayedUin. The keys must
        // match the server's spelling exactly, or optLong quietly returns 0.
        replyUin = jsonObject.optLong("replayedUin");
        replyReplyUin = jsonObject.optLong("replyedReplayedUin");
        userIcon = jsonObject.optString("icon");
        userName = jsonObject.optString("nick");
        fansLevel = jsonObject.optInt("fansLevel");
        activityLevel = jsonObject.optInt("activeLevel");
        // isAuthor is read from the key isManito, not from any key containing author.
        isAuthor = jsonObject.optInt("isManito");
        isAdmin = jsonObject.optInt("isManager");
        lineContent = jsonObject.optString("lineContent");
        isLocked = jsonObject.optInt("isLocked");
        authorId = jsonObject.optLong("authorId", 0);

        // True only for the value 1. A missing key defaults to 0 and gives false, and 2 also gives
        // false.
        isHotNote = jsonObject.optInt("isHotNote", 0) == 1 ? true : false;
    }

}
