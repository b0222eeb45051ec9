/*
 * A GET that requires login; its query names the book, the comment and ctype.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Agrees with (praises) a book comment. The reply's code is 0 when the agree counted, 1 when the
 * user had already agreed.
 */
public class ParaiseTask extends ReaderProtocolJSONTask {
    public ParaiseTask(ProtocolTaskListener listener, long bid, String commentId, int ctype) {
        super(listener);
        // The values go in unencoded: bid 5, commentId "c9" and ctype 0 append
        // "bid=5&commentid=c9&ctype=0".
        mUrl = AppConfig2.CommentUrls.AGREE_URL + "bid=" + bid + "&commentid=" + commentId + "&ctype=" + ctype;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
