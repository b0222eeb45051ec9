/*
 * A database task that writes a snapshot of the given news list through the WorldNewsDatabase
 * singleton when it runs.
 */
package com.qq.reader.module.worldnews.twoLevelpage;

import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.module.worldnews.controller.WorldNewsDatabase;
import com.qq.reader.module.worldnews.model.WorldNewsModel;

import java.util.ArrayList;
import java.util.List;

/** Keeps the world news the list loaded in the world-news database. */
public class SaveWorldNewsDbTask extends ReaderDBTask {
    private final ArrayList<WorldNewsModel> mModels;

    public SaveWorldNewsDbTask(List<WorldNewsModel> models) {
        // Copied so that changes to the caller's list after construction don't change what is
        // saved; the models themselves are shared.
        mModels = new ArrayList<>(models);
    }

    @Override
    public void run() {
        super.run();
        WorldNewsDatabase.getInstance().saveModels(mModels);
    }
}
