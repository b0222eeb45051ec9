/*
 * Wraps a jump bundle and either builds a data URL from it or carries it out. buildUrl joins a
 * base, a path and the bundle's actionTag, actionId and pagestamp values into one query string
 * through appendParam. execute and jump(EventListener) pass the bundle to a listener's doFunction.
 * jump(Activity) opens a web page, or the two-level native screen with the bundle as its extras.
 * setRequestCode must be called before jump(Activity) if the opened screen is to return a result.
 */
package com.qq.reader.module.bookstore.qnative;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

/**
 * A jump inside the store, held as a bundle: "function_type" (0 opens a page), the page name
 * (KEY_JUMP_PAGENAME) and its parameters. The same bundle builds the URL of the page's data.
 */
public class BookClubJump {
    public static final String KEY_FUNCTION_TYPE = "function_type";
    public static final String KEY_JUMP_PAGENAME = "KEY_JUMP_PAGENAME";
    public static final String KEY_ACTIONTAG = "KEY_ACTIONTAG";
    public static final String KEY_ACTIONID = "KEY_ACTIONID";
    public static final String KEY_PAGEINDEX = "KEY_PAGEINDEX";
    /** The server path of a page's data, relative to the server's root. */
    public static final String KEY_URL = "KEY_URL";
    /** The web address a "webpage" jump opens. */
    public static final String KEY_WEB_CONTENT = "com.qq.reader.WebContent";
    public static final String PAGE_NAME_WEB = "webpage";

    private final Bundle mBundle;
    /**
     * -1 means no result is wanted. Any value of 0 or more makes jump(Activity) start the screen
     * for a result with this code.
     */
    private int mRequestCode = -1;

    public BookClubJump(Bundle bundle) {
        // A null bundle becomes an empty one, so mBundle is never null and every getter, build and
        // jump can read it without checks.
        mBundle = bundle != null ? bundle : new Bundle();
    }

    /**
     * Both getters hand out the held bundle itself, so edits made to it change what later builds
     * and jumps use.
     */
    public Bundle getBundle() {
        return mBundle;
    }

    public Bundle getArgs() {
        return mBundle;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    /**
     * base (the server's root when null) + query (a path, with or without "?") + the bundle's
     * paging and action parameters.
     */
    public String buildUrl(String base, String query) {
        StringBuilder sb = new StringBuilder(base != null ? base : AppConfig2.BASE_URL);
        if (query != null) {
            sb.append(query);
        }
        appendParam(sb, "actionTag", mBundle.getString(KEY_ACTIONTAG));
        appendParam(sb, "actionId", mBundle.getString(KEY_ACTIONID));
        // This key is checked first because getLong returns 0 for a missing key, which would
        // otherwise add pagestamp=0 to every URL.
        if (mBundle.containsKey(KEY_PAGEINDEX)) {
            appendParam(sb, "pagestamp", String.valueOf(mBundle.getLong(KEY_PAGEINDEX)));
        }
        return sb.toString();
    }

    /** The same as {@link #buildUrl(String, String)} on the server's root. */
    public String buildUrl(String query) {
        return buildUrl(null, query);
    }

    /** The same as {@link #buildUrl(String, String)}. */
    public String buildUrlWithBase(String base, String query) {
        return buildUrl(base, query);
    }

    /** The page path (KEY_URL) on the server's root. */
    public String buildUrlWithBase(String base) {
        return buildUrl(base, mBundle.getString(KEY_URL));
    }

    /**
     * Skips null or empty values. Otherwise it picks the separator from the text so far: with no
     * '?' it adds one; after a trailing '?' or '&' it adds nothing; else it adds '&'. For example,
     * query "list?id=5" with actionTag "t1" gives "list?id=5&actionTag=t1", and query "list" gives
     * "list?actionTag=t1". Only the value is URI-encoded; the key goes in as written.
     */
    private static void appendParam(StringBuilder sb, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        int q = sb.indexOf("?");
        if (q < 0) {
            sb.append('?');
        } else if (q != sb.length() - 1 && sb.charAt(sb.length() - 1) != '&') {
            sb.append('&');
        }
        sb.append(key).append('=').append(Uri.encode(value));
    }

    /** Hands the jump to the listener (its host runs it through doFunction). */
    public void execute(EventListener listener) {
        if (listener != null) {
            listener.doFunction(mBundle);
        }
    }

    /** The same as {@link #execute(EventListener)}. */
    public void jump(EventListener listener) {
        execute(listener);
    }

    /**
     * Unlike jump(EventListener), this skips doFunction and opens the page directly on the
     * listener's activity.
     */
    public void doJump(EventListener listener) {
        if (listener != null) {
            jump(listener.getFromActivity());
        }
    }

    /** Opens the page the bundle names: a web page, or a native page in its own screen. */
    public void jump(Activity activity) {
        if (activity == null) {
            return;
        }
        // A web jump with no address does nothing and does not fall back to the native screen.
        if (PAGE_NAME_WEB.equals(mBundle.getString(KEY_JUMP_PAGENAME))) {
            String url = mBundle.getString(KEY_WEB_CONTENT);
            if (!TextUtils.isEmpty(url)) {
                JumpUtil.openWebPage(activity, url, mRequestCode >= 0 ? new JumpActivityParameter().setRequestCode(mRequestCode) : null);
            }
            return;
        }
        Intent intent = new Intent(activity, NativeBookStoreTwoLevelActivity.class);
        intent.putExtras(mBundle);
        if (mRequestCode >= 0) {
            activity.startActivityForResult(intent, mRequestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
