/*
 * A GET that requires login; all four values go unencoded in the query.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Spends tickets on a book: vote type 1 recommendation tickets, 2 month tickets; chapterId -1
 * when the vote is not from a chapter.
 */
public class VoteTask extends ReaderProtocolJSONTask {
    public VoteTask(byte voteType, long bid, int chapterId, int count, ProtocolTaskListener listener) {
        super(listener);
        // For example, type 2, bid 100, chapterId -1 and count 3 give
        // "vote?type=2&bid=100&cid=-1&count=3" after the vote server address.
        mUrl = AppConfig2.VOTE_SERVER_URL + "vote?type=" + voteType + "&bid=" + bid + "&cid=" + chapterId + "&count=" + count;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
