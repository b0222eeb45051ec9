/*
 * Drops per-account state. clearCache asks the native page manager to release what it holds, and
 * clearLocal empties the native page cache folder on disk. The two calls are independent of each
 * other.
 */
package com.qq.reader.appconfig.account;

import com.qq.reader.common.config.AppConstants;
import com.qq.reader.module.bookstore.qnative.NativePageManager;

import java.io.File;

/**
 * The state that belongs to the signed-in account: what its managers hold in memory (the cache)
 * and what they keep on disk for it (local). Both are dropped when the account's files move or
 * change, so that they are read again for the account as it is now.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** Lets the account's managers drop what they hold in memory. */
    public void clearCache() {
        NativePageManager.getInstance().release();
    }

    /** Deletes the account's cached server data on disk (the native pages' responses). */
    public void clearLocal() {
        // listFiles returns null when the folder is missing or is not a folder, and then there is
        // nothing to do.
        File[] files = new File(AppConstants.NATIVE_CACHE_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files are removed; subfolders and their contents stay.
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
