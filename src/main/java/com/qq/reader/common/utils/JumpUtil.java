/*
 * Turns navigation requests into Android activity starts. Most public methods pack their arguments
 * into a Bundle and end in startScreen, either with a screen class name directly or through
 * openNativePage, which adds a page name under KEY_JUMP_PAGENAME and opens the two-level native
 * screen. startScreen loads the class by name before building an explicit Intent, so a missing
 * screen gives false and a log line rather than an exception. A JumpActivityParameter that asks
 * for a result switches the start to startActivityForResult with its request code. A few methods
 * hand off instead to the login manager, the RN plugin manager or the current activity's pay
 * listener, and some only log through screenNotInBuild and return false.
 */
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
    /**
     * Log tag shared by every warning this class writes.
     */
    private static final String TAG = "JumpUtil";

    /**
     * Screens are fully qualified class names loaded by reflection in startScreen, so a renamed or
     * removed activity shows up only at run time, as a false result and a warning.
     */
    public static final String SCREEN_MAIN = "com.qq.reader.activity.MainActivity";
    public static final String SCREEN_WEB = "com.qq.reader.activity.WebBrowserForContents";
    public static final String SCREEN_SEARCH = "com.qq.reader.activity.NativeBookStoreSearchActivity";
    public static final String SCREEN_NATIVE_DETAIL = "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigDetailActivity";
    public static final String SCREEN_NATIVE_TWO_LEVEL = "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity";
    public static final String SCREEN_BOOK_LIST_SQUARE = "com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity";
    public static final String SCREEN_VOTE = "com.qq.reader.view.votedialogfragment.VoteChooseTabActivity";
    public static final String SCREEN_FANS_CLUB = "com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity";
    public static final String SCREEN_FANS_RANK = "com.qq.reader.module.sns.fansclub.activity.FansRankActivity";
    public static final String SCREEN_USER_INFO_EDITOR = "com.qq.reader.activity.UserInfoEditorActivity";
    public static final String SCREEN_COMMENT_SQUARE_RANK = "com.qq.reader.activity.CommentSquareActivityRankActivity";

    /** Extra of the web screen: the address it loads. */
    public static final String KEY_WEB_CONTENT = "com.qq.reader.WebContent";
    /** Extra of the native page screens: the page they show. */
    public static final String KEY_JUMP_PAGENAME = "KEY_JUMP_PAGENAME";
    /**
     * Shared book-id key: openBookDetail, openChapterComment, goFansTask and goToCommentDetail all
     * store the id under it as a long.
     */
    public static final String KEY_BOOK_ID = "URL_BUILD_PERE_BOOK_ID";

    /** Whether the screen's class is in the build. */
    public static boolean isScreenInBuild(String screen) {
        try {
            // Class.forName also initialises the class, so a screen's static initialisers run the
            // first time it is checked here.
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
        // A null activity returns false silently, while a missing class is logged.
        if (activity == null) {
            return false;
        }
        if (!isScreenInBuild(screen)) {
            Log.w(TAG, "screen not in the build: " + screen);
            return false;
        }
        Intent intent = new Intent();
        // setClassName with the activity as context names a component inside this app's own
        // package.
        intent.setClassName(activity, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Without param, or when param does not ask for a result, a plain start is used; the
        // request code is read only on the for-result path.
        if (param != null && param.isForResult()) {
            activity.startActivityForResult(intent, param.getRequestCode());
        } else {
            activity.startActivity(intent);
        }
        return true;
    }

    /** For screens whose class the app does not name yet: goes nowhere and says so in the log. */
    private static boolean screenNotInBuild(String screen) {
        // Uses the same log text as startScreen, so a missing screen reads alike whichever path
        // reports it.
        Log.w(TAG, "screen not in the build: " + screen);
        return false;
    }

    public static boolean startMainActivity(Activity activity, JumpActivityParameter param) {
        return startScreen(activity, SCREEN_MAIN, null, param);
    }

    public static boolean openWebPage(Activity activity, String url, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        // The address is the web screen's only extra; it is stored even when null.
        extras.putString(KEY_WEB_CONTENT, url);
        return startScreen(activity, SCREEN_WEB, extras, param);
    }

    /** A native page of the store: pageName and its parameters in extras. */
    public static boolean openNativePage(Activity activity, String pageName, Bundle extras, JumpActivityParameter param) {
        // The caller's bundle is copied, so adding the page name never changes the caller's
        // object; a page name already in extras is overwritten.
        Bundle all = extras != null ? new Bundle(extras) : new Bundle();
        all.putString(KEY_JUMP_PAGENAME, pageName);
        return startScreen(activity, SCREEN_NATIVE_TWO_LEVEL, all, param);
    }

    /** The page after a comic's last chapter; read mode 1 leaves it to the right. */
    public static boolean openComicReadEnd(Activity activity, String comicId, String comicName, int readMode,
                                           JumpActivityParameter param) {
        Bundle all = new Bundle();
        // This page has its own activity class rather than the two-level screen, yet it still
        // carries a page name next to the comic id, name and read mode.
        all.putString(KEY_JUMP_PAGENAME, "pn_comic_read_end");
        all.putString("KEY_COMIC_ID", comicId);
        all.putString("KEY_COMIC_NAME", comicName);
        all.putInt("KEY_COMIC_READ_MODE", readMode);
        return startScreen(activity, "com.qq.reader.module.comic.activity.NativeComicReadEndActivity", all, param);
    }

    /** The world news (big rewards) list, from the news of that time on. */
    public static boolean goToWorldNews(Activity activity, long time, JumpActivityParameter param) {
        Bundle all = new Bundle();
        // time is stored as a long under key_time; openNativePage then copies this bundle and adds
        // the page name.
        all.putLong("key_time", time);
        return openNativePage(activity, "pn_world_news", all, param);
    }

    /** What a world news was given for: the reward's comment, in its detail. */
    public static boolean goToBookChapter(Activity activity, long bookId, String bookName, String commentId,
                                          JumpActivityParameter param) {
        // Only the book and comment ids are forwarded; the other detail fields go as zero, null or
        // false.
        return goToCommentDetail(activity, bookId, commentId, 0, null, 0, 0, false, 0, param);
    }

    /** The comments of a chapter (ChapterCommentPage): the book, its name, the chapter and ctype. */
    public static boolean openChapterComment(Activity activity, long bookId, String bookName, int chapterId,
                                             long chapterUuid, int ctype, JumpActivityParameter param) {
        Bundle all = new Bundle();
        // The book name also serves as the screen title under LOCAL_STORE_IN_TITLE; chapterId goes
        // as an int and chapterUuid as a long.
        all.putLong(KEY_BOOK_ID, bookId);
        all.putString("LOCAL_STORE_IN_TITLE", bookName);
        all.putInt("URL_BUILD_PERE_CHAPTER_ID", chapterId);
        all.putLong("URL_BUILD_PERE_CHAPTER_UUID", chapterUuid);
        all.putInt("CTYPE", ctype);
        return openNativePage(activity, "pn_chapter_comment", all, param);
    }

    public static boolean openBookDetail(Activity activity, String bookId, String statParams, Bundle extras,
                                         JumpActivityParameter param) {
        // Copying first keeps the caller's extras unchanged; the page name is set before the id so
        // a bad id never reaches startScreen.
        Bundle all = extras != null ? new Bundle(extras) : new Bundle();
        all.putString(KEY_JUMP_PAGENAME, "pn_bookdetailpage");
        try {
            // The id must parse as a decimal long: "123" becomes 123L, while "", null or "12a"
            // throw NumberFormatException, which is logged and returns false before any screen
            // check.
            all.putLong(KEY_BOOK_ID, Long.parseLong(bookId));
        } catch (NumberFormatException e) {
            Log.w(TAG, "openBookDetail: not a book id: " + bookId);
            return false;
        }
        // stat_params is written only when given, so a value already present in extras is kept.
        if (statParams != null) {
            all.putString("stat_params", statParams);
        }
        return startScreen(activity, SCREEN_NATIVE_DETAIL, all, param);
    }

    /** As above, with the encoded stat info of the card the book was tapped on. */
    public static boolean openBookDetail(Activity activity, String bookId, String statParams, String statInfo,
                                         Bundle extras, JumpActivityParameter param) {
        // statInfo goes into one copy, and the other overload copies again to add the page name
        // and id, so the caller's extras stay untouched.
        Bundle all = extras != null ? new Bundle(extras) : new Bundle();
        if (statInfo != null) {
            all.putString("stat_info", statInfo);
        }
        return openBookDetail(activity, bookId, statParams, all, param);
    }

    public static boolean openSearch(Activity activity, String keyword) {
        Bundle extras = new Bundle();
        extras.putString("searchkey", keyword);
        // No JumpActivityParameter is taken, so search is always a plain start, never for a
        // result.
        return startScreen(activity, SCREEN_SEARCH, extras, null);
    }

    public static boolean openBookListSquare(Activity activity, int tabIndex, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        extras.putInt("tabIndex", tabIndex);
        // The book-list square has its own activity but still receives a page name, put in
        // directly because this path skips openNativePage.
        extras.putString(KEY_JUMP_PAGENAME, "booklist_square");
        return startScreen(activity, SCREEN_BOOK_LIST_SQUARE, extras, param);
    }

    /** The find page (discovery). */
    public static boolean openFindPage(Activity activity, JumpActivityParameter param) {
        // Passing null extras makes openNativePage start from an empty Bundle holding only the
        // page name.
        return openNativePage(activity, "Find_HomePage", null, param);
    }

    /** The home feed (recommended books, book lists, topics). */
    public static boolean openFeedPage(Activity activity, JumpActivityParameter param) {
        return openNativePage(activity, "pn_feed", null, param);
    }

    public static boolean openVoteDialog(Activity activity, long bookId, int type, int from, int index,
                                         JumpActivityParameter param) {
        Bundle extras = new Bundle();
        // The book id goes under the lower-case key bid as a long, not under KEY_BOOK_ID.
        extras.putLong("bid", bookId);
        extras.putInt("type", type);
        extras.putInt("from", from);
        extras.putInt("index", index);
        return startScreen(activity, SCREEN_VOTE, extras, param);
    }

    public static boolean openFansClub(Activity activity, Bundle extras, JumpActivityParameter param) {
        // Unlike most methods, this changes the caller's bundle in place, and only when it has no
        // page name yet; a null extras starts the club screen with no extras at all.
        if (extras != null && extras.getString(KEY_JUMP_PAGENAME) == null) {
            // the club itself: its posts
            extras.putString(KEY_JUMP_PAGENAME, "fansclub_feed");
        }
        return startScreen(activity, SCREEN_FANS_CLUB, extras, param);
    }

    public static boolean goFansRank(Activity activity, String rankType, long bookId, int ctype,
                                     JumpActivityParameter param) {
        Bundle extras = new Bundle();
        extras.putString("ranktype", rankType);
        extras.putLong("bid", bookId);
        extras.putInt("ctype", ctype);
        return startScreen(activity, SCREEN_FANS_RANK, extras, param);
    }

    /** Opens the login screen (the sign-in part's); see {@link LoginManager#startLogin}. */
    public static boolean toLogin(Activity activity, JumpActivityParameter param) {
        // The result is whatever LoginManager.startLogin returns; no request code is handed to it.
        return LoginManager.startLogin(activity);
    }

    /** A user's centre (pn_user_center): the user's medals and book lists. */
    public static boolean openUserCenter(Activity activity, String userId, String nickName, String iconUrl,
                                         JumpActivityParameter param) {
        Bundle extras = new Bundle();
        // The author variant, openAuthorPage, opens the same pn_user_center page with authorId
        // instead of userId; null values are stored as nulls.
        extras.putString("userId", userId);
        extras.putString("userNickName", nickName);
        extras.putString("userIconUrl", iconUrl);
        return openNativePage(activity, "pn_user_center", extras, param);
    }

    /**
     * The comment-square heat ranking at channel favor (1 男生, 2 女生, 3 出版, 4 漫画; other values:
     * the user's preferred channel) and rank type.
     */
    public static boolean openCommentSquareRank(Activity activity, int favor, int rankType, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        extras.putInt("URL_BUILD_PERE_RANK_FAVOR", favor);
        extras.putInt("URL_BUILD_PERE_RANK_TYPE", rankType);
        // Put in directly because this screen is started through startScreen, not openNativePage.
        extras.putString(KEY_JUMP_PAGENAME, "bookCommentSquareActRank");
        return startScreen(activity, SCREEN_COMMENT_SQUARE_RANK, extras, param);
    }

    /** The signed-in user's own centre (extras may name "userId", else the signed-in user). */
    public static boolean jumpToUserCenter(Activity activity, Bundle extras, JumpActivityParameter param) {
        String userId = extras != null ? extras.getString("userId") : null;
        // A userId in extras wins; otherwise the signed-in user's id is used, and with no one
        // signed in the page opens with a null userId.
        if (userId == null && LoginManager.isLoggedIn()) {
            userId = LoginManager.getLoginUser().getUserId();
        }
        // Name and avatar go as null here, whichever way the id was found.
        return openUserCenter(activity, userId, null, null, param);
    }

    /**
     * The profile editor for info (a UserEditorInfo, "key_user_info"); origin tells who opened it.
     * With a request code in param the edited info comes back under "_key".
     */
    public static boolean toUserInfoEditor(Activity activity, android.os.Parcelable info, int origin,
                                           JumpActivityParameter param) {
        Bundle extras = new Bundle();
        extras.putParcelable("key_user_info", info);
        extras.putInt("origin", origin);
        return startScreen(activity, SCREEN_USER_INFO_EDITOR, extras, param);
    }

    /** An author's centre (pn_user_center with "authorId"): the author's book lists. */
    public static boolean openAuthorPage(Activity activity, String authorId, String name, String iconUrl,
                                         JumpActivityParameter param) {
        Bundle extras = new Bundle();
        extras.putString("authorId", authorId);
        extras.putString("userNickName", name);
        extras.putString("userIconUrl", iconUrl);
        return openNativePage(activity, "pn_user_center", extras, param);
    }

    /** The author's page for an author, else the user's center. */
    public static boolean goUserOrAuthorCenter(Activity activity, boolean isAuthor, String id, String iconUrl,
                                               String name) {
        // Neither branch passes a JumpActivityParameter, so both are plain starts.
        if (isAuthor) {
            return openAuthorPage(activity, id, name, iconUrl, null);
        }
        return openUserCenter(activity, id, name, iconUrl, null);
    }

    /** The audio question qid (its answer starts at once with autoPlay). */
    public static boolean goQuestionPage(Activity activity, String qid, boolean autoPlay) {
        Bundle extras = new Bundle();
        extras.putString("qid", qid);
        extras.putBoolean("autoPlay", autoPlay);
        return openNativePage(activity, "pn_audio_question", extras, null);
    }

    /** Asks the author authorId a question. */
    public static boolean goCreateQuestionPage(Activity activity, long authorId) {
        // Always returns false after logging the author id.
        return screenNotInBuild("new question to author " + authorId);
    }

    /** A comic's detail page. */
    public static boolean openComicDetail(Activity activity, String comicId, JumpActivityParameter param, String from) {
        Bundle extras = new Bundle();
        // The comic detail is a native page, so it opens on the two-level screen with only the
        // comic id.
        extras.putString("KEY_COMIC_ID", comicId);
        return openNativePage(activity, "pn_comic_detail", extras, param);
    }

    public static boolean openComicDetail(Activity activity, String comicId, JumpActivityParameter param) {
        return openComicDetail(activity, comicId, param, null);
    }

    public static final String SCREEN_BOOK_LIST_DETAIL = "com.qq.reader.module.booklist.detail.activity.BookListDetailActivity";

    public static boolean openBookListDetail(Activity activity, long bookListId, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        // The detail screen is started directly, so the page name is set here rather than by
        // openNativePage.
        extras.putString(KEY_JUMP_PAGENAME, "booklist_detail");
        extras.putLong("bookListId", bookListId);
        return startScreen(activity, SCREEN_BOOK_LIST_DETAIL, extras, param);
    }

    /** The medal hall (an RN page) of userId, at the medal sub type type. */
    public static boolean toMedalHall(String userId, int type) {
        Bundle params = new Bundle();
        params.putString("userId", userId);
        params.putInt("type", type);
        // Starts from the application object rather than an Activity, so no caller screen is
        // needed; true is returned without knowing whether the page opened.
        com.qq.reader.common.rn.RnPluginManager.startRnPage(
                com.qq.reader.ReaderApplication.getApplicationImp(), "QRMedalHallRN", params);
        return true;
    }

    /** An RN page by its component name, launched with params; its bundle is loaded first. */
    public static boolean openRnPage(Activity activity, String name, Bundle params) {
        // A null or empty name returns false before the plugin manager is called; params may be
        // null and are passed on as they are.
        if (activity == null || name == null || name.length() == 0) {
            return false;
        }
        com.qq.reader.common.rn.RnPluginManager.startRnPage(activity, name, params);
        return true;
    }

    /** The month-VIP page: its privileges and the open (or renewal) of a month. */
    public static boolean toOpenVip(Activity activity) {
        Bundle extras = new Bundle();
        // The fixed title shown on the month-VIP page.
        extras.putString("LOCAL_STORE_IN_TITLE", "包月VIP");
        return openNativePage(activity, "pn_month_vip", extras, null);
    }

    public static boolean goToTopicDetail(Activity activity, String topicName, String topicId, int from,
                                          JumpActivityParameter param) {
        // The extras come from topicDetailExtras, which getTopicDetailIntent also uses, so the
        // in-app jump and the notification intent carry the same keys.
        return openNativePage(activity, "pn_topic_detail", topicDetailExtras(topicName, topicId, from), param);
    }

    private static Bundle topicDetailExtras(String topicName, String topicId, int from) {
        Bundle extras = new Bundle();
        extras.putString("topic_comment_id", topicId);
        extras.putString("LOCAL_STORE_IN_TITLE", topicName);
        extras.putInt("topic_comment_origin_from", from);
        return extras;
    }

    /** The intent that opens a topic's detail (for a notification). */
    public static android.content.Intent getTopicDetailIntent(android.content.Context context, String topicName,
                                                               String topicId, int from) {
        Bundle extras = topicDetailExtras(topicName, topicId, from);
        // The page name is added by hand because this intent does not pass through openNativePage;
        // no class check is made, so a missing class fails only when the intent is started.
        extras.putString(KEY_JUMP_PAGENAME, "pn_topic_detail");
        android.content.Intent intent = new android.content.Intent();
        // context may be any Context, for example one building a notification; setClassName takes
        // the package from it.
        intent.setClassName(context, SCREEN_NATIVE_TWO_LEVEL);
        intent.putExtras(extras);
        return intent;
    }

    /** A user's profile (its id, name and avatar); the same page as {@link #openUserCenter}. */
    public static boolean goUserProfile(Activity activity, String userId, String nickName, String iconUrl,
                                        JumpActivityParameter param) {
        return openUserCenter(activity, userId, nickName, iconUrl, param);
    }

    /** The user's grow level. */
    public static boolean goGrowLevel(Activity activity, JumpActivityParameter param) {
        // Started directly with no extras; the grow-level screen is one of the names loaded by
        // reflection.
        return startScreen(activity, "com.qq.reader.module.usercenter.activity.UserCenterGrowLevelActivity", null, param);
    }

    /** The rank decorations (avatar frames, backgrounds); the extras mark the tabs with news. */
    public static boolean jump(Activity activity, Bundle extras, JumpActivityParameter param) {
        // extras go unchanged to the rank-decoration screen, and a null bundle means none are
        // added.
        return startScreen(activity, "com.qq.reader.module.bookstore.qnative.activity.NativeRankDecoActivity", extras, param);
    }

    /**
     * Shared by the topic-post editor and the book comment editor, which differ only in the extras
     * they send.
     */
    public static final String SCREEN_COMMENT_EDIT = "com.qq.reader.activity.CommentEditActivity";

    /** The editor of a post to a topic, with a draft (text, picture key) when given; it answers 1002. */
    public static boolean goTopicCommentEdit(Activity activity, com.qq.reader.module.topiccomment.bean.TopicCommentBean topic,
                                             String content, String imageKey, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        // topic must not be null: its id and name are read first.
        extras.putLong("topic_id", topic.getId());
        extras.putString("topic_name", topic.getAggTopicName());
        extras.putString("content", content);
        extras.putString("KEY_TASK_KEY", imageKey);
        // With no caller param, a new one with request code 1002 is made; startScreen still starts
        // for a result only when that parameter's isForResult reports true.
        return startScreen(activity, SCREEN_COMMENT_EDIT, extras,
                param != null ? param : new JumpActivityParameter().setRequestCode(1002));
    }

    /** Every topic (the list opened from a book's comments, bookId). */
    public static boolean goToAllTopics(Activity activity, long bookId, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        // bid is sent as a decimal string here, not as a long as elsewhere, and all as the string
        // "1"; bookId 42 becomes "42".
        extras.putString("bid", String.valueOf(bookId));
        extras.putString("all", "1");
        return openNativePage(activity, "pn_topic_list", extras, param);
    }

    public static boolean goFansActiveRecord(Activity activity, long bookId, String type, JumpActivityParameter param) {
        // Always returns false after logging the book id.
        return screenNotInBuild("fans active record of " + bookId);
    }

    public static boolean goFansGiftList(Activity activity, String bookId, int ctype, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        // The gift list and gift detail reuse the fans club activity and choose their page by
        // name.
        extras.putString(KEY_JUMP_PAGENAME, "pn_fans_gift_list");
        extras.putString("bid", bookId);
        extras.putInt("CTYPE", ctype);
        extras.putString("LOCAL_STORE_IN_TITLE", "粉丝礼物");
        return startScreen(activity, SCREEN_FANS_CLUB, extras, param);
    }

    public static boolean openGiftDetail(Activity activity, String bookId, String giftId, String giftName, int ctype,
                                         JumpActivityParameter param, String from) {
        Bundle extras = new Bundle();
        extras.putString(KEY_JUMP_PAGENAME, "pn_fans_gift_detail");
        extras.putString("bid", bookId);
        extras.putString("giftId", giftId);
        extras.putString("LOCAL_STORE_IN_TITLE", giftName);
        extras.putInt("CTYPE", ctype);
        // from is stored even when null.
        extras.putString("from", from);
        return startScreen(activity, SCREEN_FANS_CLUB, extras, param);
    }

    /**
     * The comment-square heat ranking at channel fromType (4: comics), on its total list: the
     * ranking's rank type is its filter's position (0 总榜, 1 周榜), so the fans' 总排名 (rankType 2) is 0.
     */
    public static boolean openRankPage(Activity activity, int fromType, int rankType, JumpActivityParameter param) {
        return openCommentSquareRank(activity, fromType, 0, param);
    }

    /** The author's audio questions and answers. */
    public static boolean goToAudioQuestion(Activity activity, long authorId) {
        Bundle extras = new Bundle();
        // Same page as goQuestionPage, keyed by a long authorId instead of a qid.
        extras.putLong("authorId", authorId);
        return openNativePage(activity, "pn_audio_question", extras, null);
    }

    /** The famous authors' page: the authors' answers (the RN page "QRAuthorSay"). */
    public static boolean openDefaultPage(Activity activity, int type, int index, JumpActivityParameter param) {
        // Goes through openRnPage with null params, so it returns false only for a null activity.
        return openRnPage(activity, "QRAuthorSay", null);
    }

    /** The audio books: the audio zone. */
    public static boolean openAudioCategory(Activity activity, boolean fromSearch, JumpActivityParameter param) {
        return openNativePage(activity, "pn_audio_zone", null, param);
    }

    /** The comics: the comic store. */
    public static boolean openComicCategory(Activity activity, Bundle extras, JumpActivityParameter param) {
        // openNativePage copies extras, so the caller's bundle is not changed.
        return openNativePage(activity, "pn_comic_store", extras, param);
    }

    /** The book lists: the book-list square. */
    public static boolean openBookListCategory(Activity activity, String category, JumpActivityParameter param) {
        // Always opens the square on its first tab, index 0.
        return openBookListSquare(activity, 0, param);
    }

    /** An author's book lists (my_book_list with "authorId"). */
    public static boolean openAuthorBookLists(Activity activity, String authorId, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        extras.putString("authorId", authorId);
        return openNativePage(activity, "my_book_list", extras, param);
    }

    /** A book's comments: the posts of its fans club, on tab. */
    public static boolean openCommentPage(Activity activity, long bookId, String bookName, int tab, boolean fromReader,
                                          int from, JumpActivityParameter param) {
        // tab becomes the club's tabIndex and ctype is fixed at 0.
        return goFansClub(activity, bookId, bookName, 0, fromReader, tab, param);
    }

    /**
     * The page where the reader scores a book (rating 0..5) and writes a comment about it, with an
     * optional picture, title and content filled in.
     */
    public static boolean openRatingPage(Activity activity, long bookId, String commentId, String replyId, int type,
                                         float rating, String imagePath, String title, String content, int from,
                                         String bookName, String author, JumpActivityParameter param) {
        // type becomes the editor's ctype and rating its stars, with forRating true; shareToCircle
        // opens the same editor with forRating false.
        return openCommentEdit(activity, bookId, type, rating, true, imagePath, title, content, bookName, param);
    }

    /** The comment editor on a book: its stars (for a rating), title, text and the picture handed in. */
    private static boolean openCommentEdit(Activity activity, long bookId, int ctype, float rating, boolean forRating,
                                           String imagePath, String title, String content, String bookName,
                                           JumpActivityParameter param) {
        // Every value is stored even when null, so the editor receives a missing title, text or
        // picture as a null string.
        Bundle extras = new Bundle();
        extras.putLong("bid", bookId);
        extras.putInt("ctype", ctype);
        extras.putFloat("rating", rating);
        extras.putBoolean("forRating", forRating);
        extras.putString("imagePath", imagePath);
        extras.putString("title", title);
        extras.putString("content", content);
        extras.putString("bookName", bookName);
        return startScreen(activity, SCREEN_COMMENT_EDIT, extras, param);
    }

    /** The fans club's task page of a book, scrolled to scrollTo. */
    public static boolean goFansTask(Activity activity, long bookId, int ctype, String scrollTo,
                                     JumpActivityParameter param) {
        Bundle extras = new Bundle();
        // The task page reuses the fans club activity; the book id goes under KEY_BOOK_ID here,
        // but under bid for gifts and the club feed.
        extras.putString(KEY_JUMP_PAGENAME, "pn_fans_task");
        extras.putLong(KEY_BOOK_ID, bookId);
        extras.putInt("CTYPE", ctype);
        extras.putString("type_scroll_to", scrollTo);
        extras.putString("LOCAL_STORE_IN_TITLE", "粉丝任务");
        return startScreen(activity, SCREEN_FANS_CLUB, extras, param);
    }

    /** The fans club of a book (its main page, on tab). */
    public static boolean goFansClub(Activity activity, long bookId, String bookName, int ctype, boolean fromReader,
                                     int tab, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        // The same page name openFansClub falls back to, with the book name as title.
        extras.putString(KEY_JUMP_PAGENAME, "fansclub_feed");
        extras.putLong("bid", bookId);
        extras.putInt("CTYPE", ctype);
        extras.putInt("tabIndex", tab);
        extras.putString("LOCAL_STORE_IN_TITLE", bookName);
        return startScreen(activity, SCREEN_FANS_CLUB, extras, param);
    }

    /** A second-level column of the store by its key (goodzone, discountbooks, ...). */
    public static boolean openSecondPageColumn(Activity activity, String key, JumpActivityParameter param) {
        // createColumnData gives null for a key it does not know; that case is logged and returns
        // false.
        com.qq.reader.module.bookstore.secondpage.BaseColumnData column =
                com.qq.reader.module.bookstore.secondpage.SecondPageColumnCreator.createColumnData(key);
        if (column == null) {
            Log.w(TAG, "no column " + key);
            return false;
        }
        Bundle extras = new Bundle();
        extras.putParcelable("columnData", column);
        // An empty title falls back to the description: title "" and description "Deals" give
        // "Deals".
        extras.putString("LOCAL_STORE_IN_TITLE", android.text.TextUtils.isEmpty(column.getTitle())
                ? column.getDescription() : column.getTitle());
        return openNativePage(activity, "pn_second_column", extras, param);
    }

    /** The user's own book lists. */
    public static boolean openBookList(Activity activity, JumpActivityParameter param) {
        return openNativePage(activity, "my_book_list", null, param);
    }

    public static final String SCREEN_BOOK_LIST_EDIT = "com.qq.reader.module.booklist.editbooklist.view.BookListEditActivity";

    /** Edits a book list: the one handed in, or the one the server has under bookListId. */
    public static boolean openBookListEdit(Activity activity, android.os.Parcelable bookList, long bookListId,
                                           JumpActivityParameter param) {
        Bundle extras = new Bundle();
        // bookList is optional, while bookListId is always stored, so the editor gets both when
        // both are given.
        if (bookList != null) {
            extras.putParcelable("bookList", bookList);
        }
        extras.putLong("bookListId", bookListId);
        return startScreen(activity, SCREEN_BOOK_LIST_EDIT, extras, param);
    }

    /** Goes on with the draft of a new book list (the editor starts from the kept draft). */
    public static boolean openBookListDraft(Activity activity, long draftId, JumpActivityParameter param) {
        // Starts the editor with an empty bundle, so no list or id is handed to it.
        return startScreen(activity, SCREEN_BOOK_LIST_EDIT, new Bundle(), param);
    }

    /** Leaves the web screen: back to the main screen when it was the task's first. */
    public static void goBack(Activity activity, JumpActivityParameter param, boolean finish) {
        // isTaskRoot is true when this activity is the first in its task, so leaving it would
        // leave the task empty; the main screen is started first. activity must not be null.
        if (activity.isTaskRoot()) {
            startMainActivity(activity, param);
        }
        if (finish) {
            // The main screen is already started before finish runs, whether or not finish is
            // requested.
            activity.finish();
        }
    }

    /** The month-VIP purchase page for a number of months (renewal when renew). */
    public static boolean goToChargeByMonths(Activity activity, int months, boolean renew) {
        // Example: months 3 with renew true gives OPEN_URL followed by "?months=3&renew=1"; renew
        // false gives renew=0.
        return openWebPage(activity, com.qq.reader.appconfig.AppConfig2.MonthVip.OPEN_URL + "?months=" + months
                + "&renew=" + (renew ? 1 : 0), null);
    }

    /**
     * The book list of a category (the classify page): actionTag filters it, categoryId and title
     * name the category, initialData says which filters start selected.
     */
    public static boolean goToCategoryBookList(Activity activity, String actionTag, String categoryId, String title,
                                               java.util.ArrayList<com.qq.reader.module.bookstore.search.SearchTabInfo.SearchActionTagLv3InitialDataModel> initialData,
                                               String statParams, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        extras.putString("KEY_ACTIONTAG", actionTag);
        extras.putString("KEY_ACTIONID", categoryId);
        extras.putString("LOCAL_STORE_IN_TITLE", title);
        // initialData is stored as a Serializable ArrayList; a null list is stored as null.
        extras.putSerializable("KEY_INITIAL_DATA", initialData);
        extras.putString("stat_params", statParams);
        return openNativePage(activity, "pn_thirdpage_classify", extras, param);
    }

    /** The detail of a note (idea) with its replies; fromType says which list it was opened from. */
    public static boolean openNoteDetail(Activity activity, String noteId, int fromType, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        extras.putString("comment_id", noteId);
        // This screen is started directly, so no page name is added; fromType goes under is_from.
        extras.putInt("is_from", fromType);
        return startScreen(activity, "com.qq.reader.activity.ParaCommentReplyActivity", extras, param);
    }

    /**
     * The detail of a book comment with its replies (ctype: the kind of book; commentUid: who
     * wrote it); the rest say where the replies start.
     */
    public static boolean goToCommentDetail(Activity activity, long bookId, String commentId, int ctype,
                                            String commentUid, int from, int pageSize, boolean toReplies,
                                            int floor, JumpActivityParameter param) {
        Bundle extras = new Bundle();
        // Keys here are upper-case (COMMENT_ID, CTYPE, COMMENT_UID), unlike the lower-case ctype
        // of the comment editor.
        extras.putLong(KEY_BOOK_ID, bookId);
        extras.putString("COMMENT_ID", commentId);
        extras.putInt("CTYPE", ctype);
        extras.putString("COMMENT_UID", commentUid);
        return openNativePage(activity, "pn_comment_detail", extras, param);
    }

    /** The audio edition of a book, at the chapter being read (extras: the related book's tag). */
    public static boolean jumpTo(Activity activity, String bookId, int chapterId, Bundle extras,
                                 JumpActivityParameter param) {
        // Always returns false after logging the book and chapter.
        return screenNotInBuild("audio player of " + bookId + " at chapter " + chapterId);
    }

    /**
     * Buys a chapter of an online book: the reader sells its current chapter itself, through its
     * pay page's buy action (the buy dialog).
     */
    public static boolean toChapterBuy(Activity activity, String bookName, String bookId, String signChapterId,
                                       String chapterId, boolean bottomShow, boolean fromReader, int maxCount,
                                       int origin, JumpActivityParameter param) {
        ((com.qq.reader.module.readpage.business.paypage.PayPageManager.PayPageListener) activity).handlePayAction(1005);
        // Returns true once the activity, cast to PayPageListener, has taken pay action 1005; an
        // activity that is not one throws ClassCastException on the line above instead.
        return true;
    }

    /** The red packets of a book. */
    public static boolean openRedPacket(Activity activity, String bookName, long bookId, long packetId,
                                        boolean fromReader, JumpActivityParameter param) {
        // Always returns false after logging the book id.
        return screenNotInBuild("red packets of " + bookId);
    }

    /** The fans sticker (stickerId, stickerName) a user wears in the fans club of bid. */
    public static boolean openFansSticker(Activity activity, String bid, String stickerId, String stickerName, int ctype,
                                          JumpActivityParameter param, String from) {
        // Always returns false after logging the sticker and book.
        return screenNotInBuild("fans sticker " + stickerId + " of " + bid);
    }

    /**
     * A book PK's replies (the PK comment page) from floor floorIndex, floorNext floors a page
     * (negative: towards the older ones); title is the screen's title, pkTitle the PK's.
     */
    public static boolean goReplyDetail(Activity activity, String title, String pkTitle, int floorIndex, int floorNext,
                                        JumpActivityParameter param) {
        Bundle extras = new Bundle();
        extras.putString("LOCAL_STORE_IN_TITLE", title);
        extras.putString("pk_title", pkTitle);
        extras.putInt("floor_index", floorIndex);
        // floor_next keeps its sign: a negative count pages towards older floors, so -20 from
        // floor 100 asks for the twenty before it.
        extras.putInt("floor_next", floorNext);
        return openNativePage(activity, "pn_pk_comment", extras, param);
    }

    /**
     * Posts a picture (imagePath) with a title and text to the fans circle of book bid (from: where
     * the post comes from).
     */
    public static boolean shareToCircle(Activity activity, long bid, String commentId, String topicName, int ctype,
                                        float score, String imagePath, String title, String content, int from,
                                        String bookName, String authorName, JumpActivityParameter param) {
        // score becomes the editor's rating and forRating is false, so the shared editor opens for
        // a post rather than a score.
        return openCommentEdit(activity, bid, ctype, score, false, imagePath, title, content, bookName, param);
    }
}
