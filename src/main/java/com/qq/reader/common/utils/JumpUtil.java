package com.qq.reader.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.JumpActivityParameter;

/**
 * Opens the app's screens, one method per screen. A screen is named by its class; while that
 * class is not in the build the jump goes nowhere and says so in the log.
 */
public class JumpUtil {
    private static final String TAG = "JumpUtil";

    public static final String SCREEN_MAIN = "com.qq.reader.activity.MainActivity";
    public static final String SCREEN_WEB = "com.qq.reader.activity.WebBrowserForContents";
    public static final String SCREEN_SEARCH = "com.qq.reader.activity.NativeBookStoreSearchActivity";
    public static final String SCREEN_NATIVE_DETAIL = "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigDetailActivity";
    public static final String SCREEN_NATIVE_TWO_LEVEL = "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity";
    public static final String SCREEN_BOOK_LIST_SQUARE = "com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity";
    public static final String SCREEN_VOTE = "com.qq.reader.view.votedialogfragment.VoteChooseTabActivity";
    public static final String SCREEN_FANS_CLUB = "com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity";
    public static final String SCREEN_FANS_RANK = "com.qq.reader.module.sns.fansclub.activity.FansRankActivity";

    /** Extra of the web screen: the address it loads. */
    public static final String KEY_WEB_CONTENT = "com.qq.reader.WebContent";
    /** Extra of the native page screens: the page they show. */
    public static final String KEY_JUMP_PAGENAME = "KEY_JUMP_PAGENAME";
    public static final String KEY_BOOK_ID = "URL_BUILD_PERE_BOOK_ID";

    /** Whether the screen's class is in the build. */
    public static boolean isScreenInBuild(String screen) {
        try {
            Class.forName(screen);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts screen with extras (for a result when param holds a request code). Returns false,
     * and logs, when the screen is not in the build.
     */
    public static boolean startScreen(Activity activity, String screen, Bundle extras, JumpActivityParameter param) {
        if (activity == null) {
            return false;
        }
        if (!isScreenInBuild(screen)) {
            Log.w(TAG, "screen not in the build: " + screen);
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (param != null && param.isForResult()) {
            activity.startActivityForResult(intent, param.getRequestCode());
        } else {
            activity.startActivity(intent);
        }
        return true;
    }

    /** For screens whose class the app does not name yet: goes nowhere and says so in the log. */
    private static boolean screenNotInBuild(String screen) {
        Log.w(TAG, "screen not in the build: " + screen);
        return false;
    }

    public static boolean startMainActivity(Activity activity, JumpActivityParameter param) {
        return startScreen(activity, SCREEN_MAIN, null, param);
    }

    public static boolean openWebPage(Activity activity, String url, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        extras.putString(KEY_WEB_CONTENT, url);
        return startScreen(activity, SCREEN_WEB, extras, param);
    }

    /** A native page of the store: pageName and its parameters in extras. */
    public static boolean openNativePage(Activity activity, String pageName, Bundle extras, JumpActivityParameter param) {
        Bundle all = extras != null ? new Bundle(extras) : new Bundle();
        all.putString(KEY_JUMP_PAGENAME, pageName);
        return startScreen(activity, SCREEN_NATIVE_TWO_LEVEL, all, param);
    }

    public static boolean openBookDetail(Activity activity, String bookId, String statParams, Bundle extras,
                                         JumpActivityParameter param) {
        Bundle all = extras != null ? new Bundle(extras) : new Bundle();
        all.putString(KEY_JUMP_PAGENAME, "pn_bookdetailpage");
        try {
            all.putLong(KEY_BOOK_ID, Long.parseLong(bookId));
        } catch (NumberFormatException e) {
            Log.w(TAG, "openBookDetail: not a book id: " + bookId);
            return false;
        }
        if (statParams != null) {
            all.putString("stat_params", statParams);
        }
        return startScreen(activity, SCREEN_NATIVE_DETAIL, all, param);
    }

    /** As above, with the encoded stat info of the card the book was tapped on. */
    public static boolean openBookDetail(Activity activity, String bookId, String statParams, String statInfo,
                                         Bundle extras, JumpActivityParameter param) {
        Bundle all = extras != null ? new Bundle(extras) : new Bundle();
        if (statInfo != null) {
            all.putString("stat_info", statInfo);
        }
        return openBookDetail(activity, bookId, statParams, all, param);
    }

    public static boolean openSearch(Activity activity, String keyword) {
        Bundle extras = new Bundle();
        extras.putString("searchkey", keyword);
        return startScreen(activity, SCREEN_SEARCH, extras, null);
    }

    public static boolean openBookListSquare(Activity activity, int tabIndex, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        extras.putInt("tabIndex", tabIndex);
        return startScreen(activity, SCREEN_BOOK_LIST_SQUARE, extras, param);
    }

    public static boolean openVoteDialog(Activity activity, long bookId, int type, int from, int index,
                                         JumpActivityParameter param) {
        Bundle extras = new Bundle();
        extras.putLong("bid", bookId);
        extras.putInt("type", type);
        extras.putInt("from", from);
        extras.putInt("index", index);
        return startScreen(activity, SCREEN_VOTE, extras, param);
    }

    public static boolean openFansClub(Activity activity, Bundle extras, JumpActivityParameter param) {
        return startScreen(activity, SCREEN_FANS_CLUB, extras, param);
    }

    public static boolean openFansRank(Activity activity, Bundle extras, JumpActivityParameter param) {
        return startScreen(activity, SCREEN_FANS_RANK, extras, param);
    }

    /** Opens the login screen (the sign-in part's); see {@link LoginManager#startLogin}. */
    public static boolean toLogin(Activity activity, JumpActivityParameter param) {
        return LoginManager.startLogin(activity);
    }

    public static boolean openUserCenter(Activity activity, String userId, String nickName, String iconUrl,
                                         JumpActivityParameter param) {
        return screenNotInBuild("user center of " + userId);
    }

    public static boolean openAuthorPage(Activity activity, String authorId, String name, String iconUrl,
                                         JumpActivityParameter param) {
        return screenNotInBuild("author page of " + authorId);
    }

    /** The author's page for an author, else the user's center. */
    public static boolean goUserOrAuthorCenter(Activity activity, boolean isAuthor, String id, String iconUrl,
                                               String name) {
        if (isAuthor) {
            return openAuthorPage(activity, id, name, iconUrl, null);
        }
        return openUserCenter(activity, id, name, iconUrl, null);
    }

    /** The audio question qid (its answer starts at once with autoPlay). */
    public static boolean goQuestionPage(Activity activity, String qid, boolean autoPlay) {
        return screenNotInBuild("question " + qid);
    }

    /** Asks the author authorId a question. */
    public static boolean goCreateQuestionPage(Activity activity, long authorId) {
        return screenNotInBuild("new question to author " + authorId);
    }

    public static boolean openComicDetail(Activity activity, String comicId, JumpActivityParameter param, String from) {
        return screenNotInBuild("comic detail of " + comicId);
    }

    public static boolean openComicDetail(Activity activity, String comicId, JumpActivityParameter param) {
        return openComicDetail(activity, comicId, param, null);
    }

    public static boolean openBookListDetail(Activity activity, long bookListId, JumpActivityParameter param) {
        return screenNotInBuild("book list detail of " + bookListId);
    }

    public static boolean toMedalHall(String userId, int type) {
        return screenNotInBuild("medal hall of " + userId);
    }

    /** Leaves the web screen: back to the main screen when it was the task's first. */
    public static void goBack(Activity activity, JumpActivityParameter param, boolean finish) {
        if (activity.isTaskRoot()) {
            startMainActivity(activity, param);
        }
        if (finish) {
            activity.finish();
        }
    }
}
