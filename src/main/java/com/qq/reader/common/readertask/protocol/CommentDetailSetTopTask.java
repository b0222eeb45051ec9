/*
 * Points a JSON protocol task at the set-top URL with cid, bid and ctype query parameters and an
 * op value chosen by a boolean.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class CommentDetailSetTopTask extends ReaderProtocolJSONTask {
    public CommentDetailSetTopTask(ProtocolTaskListener listener, String str, long j, int i, boolean z) {
        super(listener);
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.COMMENT_SET_TOP_URL);
        // No separator is written before cid, so the base URL must already end with one.
        sb.append("cid=");
        sb.append(str);
        sb.append("&bid=");
        sb.append(j);
        sb.append("&ctype=");
        sb.append(i);
        // True selects op=1 and false selects op=2, appended last.
        this.mUrl = z ? sb.append("&op=1").toString() : sb.append("&op=2").toString();
    }
}
