/*
 * Points a JSON protocol task at the set-best-comment URL, passing comment id, book id and comment
 * type as query parameters plus an op value chosen by a boolean.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class CommentDetailSetBestCommentTask extends ReaderProtocolJSONTask {
    public CommentDetailSetBestCommentTask(ProtocolTaskListener listener, String str, long j, int i, boolean z) {
        super(listener);
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.COMMENT_SET_BEST_URL);
        // cid follows the base URL with no separator, so that URL must already end in one.
        sb.append("cid=");
        sb.append(str);
        sb.append("&bid=");
        sb.append(j);
        sb.append("&ctype=");
        sb.append(i);
        // True appends op=1 and false appends op=2.
        this.mUrl = z ? sb.append("&op=1").toString() : sb.append("&op=2").toString();
    }
}
