/*
 * Requests a page of books for a user's paragraph comments, requires login, and passes userId and
 * pagestamp as query parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class GetBookForParaCommentListTask extends ReaderProtocolJSONTask {
    @Override
    public boolean isNeedLogin() {
        return true;
    }

    public GetBookForParaCommentListTask(String str, int i, ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.ServerConfig.PARA_COMMENT_BOOK_LIST_URL);
        // This starts with &, so the configured URL must already hold a query string; user u1 and
        // page 0 add &userId=u1&pagestamp=0.
        sb.append("&userId=");
        sb.append(str);
        sb.append("&pagestamp=");
        sb.append(i);
        this.mUrl = sb.toString();
    }
}
