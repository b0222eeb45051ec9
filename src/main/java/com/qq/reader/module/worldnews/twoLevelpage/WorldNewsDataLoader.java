/*
 * A database task that reads the latest stored news when run, wraps them in a WorldNewsPage built
 * from the given arguments, and sends that page to the handler.
 */
package com.qq.reader.module.worldnews.twoLevelpage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.module.worldnews.controller.WorldNewsDatabase;
import com.qq.reader.module.worldnews.model.WorldNewsModel;

import java.util.List;

/**
 * Loads the world news kept in the database into a page and hands it to the list's handler
 * (message 500012), so the list shows what it had while the server is asked for newer news.
 */
public class WorldNewsDataLoader extends ReaderDBTask {
    private final Bundle mArgs;
    private final Handler mHandler;

    public WorldNewsDataLoader(Bundle args, Handler handler) {
        mArgs = args;
        mHandler = handler;
    }

    @Override
    public void run() {
        super.run();
        List<WorldNewsModel> models = WorldNewsDatabase.getInstance().getLatestModels();
        WorldNewsPage page = new WorldNewsPage(mArgs);
        page.replaceCards(models);
        // Message.obtain targets mHandler, so the page arrives on that handler's thread; the
        // receiver must match what 500012 and cast obj to WorldNewsPage.
        mHandler.sendMessage(Message.obtain(mHandler, 500012, page));
    }
}
