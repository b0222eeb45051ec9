/*
 * Is the base that NativePageManager loads: the page names its URL, parses the reply, decides what
 * is cached and whether old data is expired, and hears success or failure. createDataTask makes a
 * BaseNativeDataTask for this page and remembers the latest one. onLoadSuccess and onLoadError
 * forward to onDataLoaded and onDataLoadFailed, so a subclass can override either name.
 */
package com.qq.reader.module.bookstore.qnative.page;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;

import org.json.JSONObject;

/**
 * What {@link com.qq.reader.module.bookstore.qnative.NativePageManager} needs of a page to load it:
 * whether it needs a login, and the task that fetches and parses its data. The page is its own
 * loader.
 */
public abstract class NativeBasePage {
    /** Page type of a page that only a logged-in user can load. */
    public static final int PAGE_TYPE_NEED_LOGIN = 1002;

    /**
     * Only the most recent task is held; an earlier one is dropped from here when a new one is
     * made.
     */
    private BaseNativeDataTask mDataTask;

    /**
     * The base returns 0, which is not PAGE_TYPE_NEED_LOGIN, so a page needs a login only when it
     * overrides this.
     */
    public int getPageType() {
        return 0;
    }

    /**
     * The answer comes straight from LoginManager on every call and is never cached.
     */
    public boolean isLoggedIn() {
        return LoginManager.isLoggedIn();
    }

    /**
     * The page is its own loader; a subclass may return another.
     */
    public NativeBasePage getPageLoader() {
        return this;
    }

    /** A new task that loads this page; the latest one is kept for {@link #getDataTask()}. */
    public BaseNativeDataTask createDataTask() {
        // Each call makes a new task and replaces the reference that getDataTask returns.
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

    /** The latest reply as parsed (null before the first). */
    public abstract JSONObject getJsonData();

    /** Takes the server's parsed reply and decides whether the cache keeps it; true when kept. */
    public abstract boolean checkResponse(JSONObject response);

    /** Whether data kept from an earlier load may show before the server answers. */
    public boolean isPreloadable() {
        return true;
    }

    /** Whether the page asks the server for its data. */
    public boolean isServerPage() {
        // Always the opposite of isLocalPage, so a subclass overrides isLocalPage only.
        return !isLocalPage();
    }

    /** Whether the page shows only what the app holds (its cache), without asking the server. */
    public boolean isLocalPage() {
        return false;
    }

    /** The page's data has come (fromCache: from the cache; time: ms since the load began). */
    public void onLoadSuccess(boolean fromCache, long time) {
        // Subclasses that override this should call super, or onDataLoaded will not run.
        onDataLoaded(fromCache, time);
    }

    /** The page's load failed (fromCache as above; time: ms since the load began). */
    public void onLoadError(boolean fromCache, Exception error, long time) {
        // Subclasses that override this should call super, or onDataLoadFailed will not run.
        onDataLoadFailed(fromCache, error, time);
    }

    /** Called by {@link #onLoadSuccess}: the hook under the name other pages use. */
    public void onDataLoaded(boolean fromCache, long time) {
    }

    /** Called by {@link #onLoadError}: the hook under the name other pages use. */
    public void onDataLoadFailed(boolean fromCache, Exception error, long time) {
    }
}
