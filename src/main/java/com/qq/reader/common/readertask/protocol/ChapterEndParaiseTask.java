/*
 * A GET that requires login; its query names the book, the reply and ctype.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Agrees with (praises) a reply, such as a chapter-end or PK reply. The reply's code is 0 when
 * the agree counted, 1 when the user had already agreed.
 */
public class ChapterEndParaiseTask extends ReaderProtocolJSONTask {
    public ChapterEndParaiseTask(ProtocolTaskListener listener, long bid, String replyId, int ctype) {
        super(listener);
        // The values go in unencoded: bid 12, replyId "r1" and ctype 3 append
        // "bid=12&replyid=r1&ctype=3".
        mUrl = AppConfig2.CommentUrls.AGREE_REPLY_URL + "bid=" + bid + "&replyid=" + replyId + "&ctype=" + ctype;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
