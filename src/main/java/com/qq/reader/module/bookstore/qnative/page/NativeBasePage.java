package com.qq.reader.module.bookstore.qnative.page;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;

/**
 * What {@link com.qq.reader.module.bookstore.qnative.NativePageManager} needs of a page to load it:
 * whether it needs a login, and the task that fetches and parses its data. The page is its own
 * loader.
 */
public abstract class NativeBasePage {
    /** Page type of a page that only a logged-in user can load. */
    public static final int PAGE_TYPE_NEED_LOGIN = 1002;

    private BaseNativeDataTask mDataTask;

    public int getPageType() {
        return 0;
    }

    public boolean isLoggedIn() {
        return LoginManager.isLoggedIn();
    }

    public NativeBasePage getPageLoader() {
        return this;
    }

    /** A new task that loads this page; the latest one is kept for {@link #getDataTask()}. */
    public BaseNativeDataTask createDataTask() {
        mDataTask = new BaseNativeDataTask(this);
        return mDataTask;
    }

    public BaseNativeDataTask getDataTask() {
        return mDataTask;
    }

    /** The URL the page's data comes from, built from its enter bundle. */
    public abstract String getRequestUrl();

    /** Parses the server's reply into the page's cards; throws when the reply is not usable. */
    public abstract void loadPageData(String json) throws Exception;

    /** Whether the reply is kept on disk and shown first the next time. */
    public boolean isCacheEnabled() {
        return false;
    }

    /** Whether data shown from the cache is too old to skip asking the server. */
    public abstract boolean isExpired();
}
