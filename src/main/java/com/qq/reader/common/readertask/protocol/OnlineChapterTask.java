package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class OnlineChapterTask extends ReaderProtocolJSONTask {
    /**
     * -1 and 0 are boxed as Integer and the ids as Long. A template needing more than these five
     * arguments makes String.format throw.
     */
    public OnlineChapterTask(ProtocolTaskListener protocolTaskListener, String str, long aId, long aEndId) {
        super(protocolTaskListener);
        // The URL template takes the id string, -1, 0 and the start and end of the queried range
        mUrl = String.format(AppConfig2.ONLINE_CHAPTER_URL, new Object[]{str, -1, Integer.valueOf(0), Long.valueOf(aId), Long.valueOf(aEndId)});
    }
}
