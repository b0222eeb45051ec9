/*
 * Builds the delete-comment request from book id, comment id and comment type, given as bid,
 * commentid and ctype query parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class DelCommentTask extends ReaderProtocolJSONTask {
    /**
     * No listener is taken, so the parent's no-argument constructor runs implicitly.
     */
    public DelCommentTask(String str, String str2, int i) {
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.DEL_COMMENT_URL);
        sb.append("bid=");
        sb.append(str);
        sb.append("&commentid=");
        sb.append(str2);
        sb.append("&ctype=");
        sb.append(i);
        this.mUrl = sb.toString();
    }
}
