/*
 * Builds the delete-reply request with bid, replyid and ctype query parameters, marks the task as
 * needing login and sets failed type 1.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class DelReplyTask extends ReaderProtocolJSONTask {
    @Override
    public boolean isNeedLogin() {
        return true;
    }

    /**
     * No listener is taken, so the parent's no-argument constructor runs implicitly before the URL
     * is built.
     */
    public DelReplyTask(String str, String str2, int i) {
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.CommentUrls.DEL_REPLY_URL);
        sb.append("bid=");
        sb.append(str);
        sb.append("&replyid=");
        sb.append(str2);
        sb.append("&ctype=");
        sb.append(i);
        this.mUrl = sb.toString();
        setFailedType(1);
    }
}
