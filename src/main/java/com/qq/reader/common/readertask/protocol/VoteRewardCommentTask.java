/*
 * Points a JSON protocol task at the reward/comment path on the vote server. Only the comment text
 * is URL-encoded, with the platform default charset; bid and cid are appended unchanged.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import java.net.URLEncoder;

public class VoteRewardCommentTask extends ReaderProtocolJSONTask {
    public VoteRewardCommentTask(long bookId, String commentId, String commentInfo, ProtocolTaskListener listener) {
        super(listener);
        this.mUrl = AppConfig2.VOTE_SERVER_URL + "reward/comment?bid=" + bookId + "&cid=" + commentId + "&content=" + URLEncoder.encode(commentInfo);
    }
}
