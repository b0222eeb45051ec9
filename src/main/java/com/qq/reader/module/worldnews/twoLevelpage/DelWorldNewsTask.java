/*
 * A protocol task whose run first removes the news from the local database and then runs the
 * parent task.
 */
package com.qq.reader.module.worldnews.twoLevelpage;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.module.worldnews.controller.WorldNewsDatabase;

/** Deletes one world news: from the database on the device, then on the server. */
public class DelWorldNewsTask extends ReaderProtocolJSONTask {
    private final long mMid;

    public DelWorldNewsTask(long mid) {
        mMid = mid;
        mUrl = AppConfig2.BASE_URL + "worldnews/del?mid=" + mid;
    }

    @Override
    public void run() {
        // The local row is deleted before super.run(), so it is gone whatever the request's
        // outcome.
        WorldNewsDatabase.getInstance().deleteById(mMid);
        super.run();
    }
}
