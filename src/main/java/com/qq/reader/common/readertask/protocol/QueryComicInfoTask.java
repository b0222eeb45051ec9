/*
 * A GET with the comic id appended unencoded; the reply text goes to the listener without any
 * parsing here.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Asks for a comic's description (title, latest update title, intro) under "data".
 */
public class QueryComicInfoTask extends ReaderProtocolJSONTask {
    public QueryComicInfoTask(ProtocolTaskListener listener, String comicId) {
        super(listener);
        mUrl = AppConfig2.COMIC_INFO_URL + comicId;
    }
}
