/*
 * A plain serializable record with public fields: the time the server's list was made, and a map
 * from chapter id string to chapter that starts empty and is filled by other code.
 */
package com.qq.reader.module.bookchapter.online;

import java.io.Serializable;
import java.util.HashMap;

/**
 * How a cached chapter list compares with the server's (the ACTION_SYNC_VERIFY broadcast's
 * "syncresult"): when the server's list was made, and the cached chapters that are no longer in
 * it, by chapter id.
 */
public class OnlineCacheVerifyResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public long mChapterListTimeStamp;
    public HashMap<String, OnlineChapter2> oldNeedDelChapterMap = new HashMap<>();
}
