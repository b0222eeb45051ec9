/*
 * Builds, once per process, a map from column config id to title out of two parallel resource
 * arrays, then answers every lookup from that map.
 */
package com.qq.reader.common.utils;

import android.util.SparseArray;

import com.qq.reader.ReaderApplication;
import com.ixlefen.fangtang.R;

/**
 * The titles of the store's configured columns, by their config id (18 weekly reading, 19
 * finished books, 20 good zone, 21 limited free); an unknown id gives "".
 */
public class ColumnConfigHelper {
    private static ColumnConfigHelper instance;
    private final SparseArray<String> mTitles = new SparseArray<>();

    private ColumnConfigHelper() {
        int[] ids = ReaderApplication.getApplicationImp().getResources().getIntArray(R.array.column_config_ids);
        String[] titles = ReaderApplication.getApplicationImp().getResources().getStringArray(R.array.column_config_titles);
        // The arrays are paired by index. If their lengths differ, the extra entries of the longer
        // one are ignored instead of causing an out-of-bounds error.
        for (int i = 0; i < ids.length && i < titles.length; i++) {
            mTitles.put(ids[i], titles[i]);
        }
    }

    /**
     * Lazy creation is synchronized. The first call needs the application object to exist, because
     * the constructor reads its resources.
     */
    public static synchronized ColumnConfigHelper getInstance() {
        if (instance == null) {
            instance = new ColumnConfigHelper();
        }
        return instance;
    }

    public String getTitle(int configId) {
        return mTitles.get(configId, "");
    }
}
