/*
 * Points a JSON protocol task at the comment-ban URL, passing the user and book as query
 * parameters and an op value picked by a boolean.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class CommentDetailSetBanCommentTask extends ReaderProtocolJSONTask {
    public CommentDetailSetBanCommentTask(ProtocolTaskListener listener, String str, long j, boolean z) {
        super(listener);
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.COMMENT_SET_BAN_URL);
        // No leading ? or & is added, so the configured base URL must already end in a query
        // separator.
        sb.append("userId=");
        sb.append(str);
        sb.append("&bid=");
        sb.append(j);
        // True gives op=1 and false gives op=2, so userId u1, bid 42 and true end in
        // userId=u1&bid=42&op=1.
        this.mUrl = z ? sb.append("&op=1").toString() : sb.append("&op=2").toString();
    }
}
