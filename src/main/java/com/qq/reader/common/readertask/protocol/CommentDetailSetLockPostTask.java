/*
 * Points a JSON protocol task at the comment-lock URL with cid, bid and ctype query parameters and
 * an op value chosen by a boolean.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class CommentDetailSetLockPostTask extends ReaderProtocolJSONTask {
    public CommentDetailSetLockPostTask(ProtocolTaskListener listener, String str, long j, int i, boolean z) {
        super(listener);
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.COMMENT_SET_LOCK_URL);
        // cid is appended right after the base URL, which therefore has to end in a query
        // separator.
        sb.append("cid=");
        sb.append(str);
        sb.append("&bid=");
        sb.append(j);
        sb.append("&ctype=");
        sb.append(i);
        // True gives op=1 and false op=2, so cid c7, bid 5, ctype 2 and false end in
        // cid=c7&bid=5&ctype=2&op=2.
        this.mUrl = z ? sb.append("&op=1").toString() : sb.append("&op=2").toString();
    }
}
