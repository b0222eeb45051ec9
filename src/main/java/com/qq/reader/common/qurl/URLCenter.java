/*
 * excuteURL first checks the caller and the URL, then sends web addresses whole to
 * JumpUtil.openWebPage. For the app scheme it splits the rest at the first '?' into a page path
 * and a decoded query map. openPage picks the JumpUtil call by exact path match and pulls each
 * screen's arguments from the map. toInt and toLong turn missing or malformed numbers into 0.
 * Every branch returns the boolean JumpUtil gives back, so callers learn whether anything opened.
 */
package com.qq.reader.common.qurl;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qq.reader.common.utils.JumpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the app's URLs into the screens they name: "uniteqqreader://nativepage/<page>?<params>"
 * opens that page's screen through {@link JumpUtil}, an http(s) address opens the web screen. An
 * unknown page is refused; a known one whose screen is not in the build goes nowhere (logged).
 */
public class URLCenter {
    private static final String TAG = "URLCenter";
    /**
     * excuteURL strips exactly this many characters to get the page path, so the paths matched
     * below start with "nativepage/".
     */
    public static final String SCHEME = "uniteqqreader://";

    /** The app's own URL. */
    public static boolean isMatchOnlyQURL(String url) {
        return url != null && url.startsWith(SCHEME);
    }

    /** A URL this router opens: the app's own or a web address. */
    public static boolean isMatchQURL(String url) {
        return isMatchOnlyQURL(url) || isWebUrl(url);
    }

    private static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** "a=1&b=x%20y" gives {a=1, b=x y}; a key without "=" maps to "". */
    public static Map<String, String> getQueryStringMap(String query) {
        Map<String, String> map = new HashMap<String, String>();
        // A null or empty query gives an empty map, never null, so openPage can call get without
        // checks.
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        // Later duplicates overwrite earlier ones: "a=1&a=2" gives {a=2}.
        for (String pair : query.split("&")) {
            // Skips the empty pieces left by "&&" or a trailing "&".
            if (pair.length() == 0) {
                continue;
            }
            // Only the first '=' splits, so "u=a=b" gives u -> "a=b".
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // Decoding happens after splitting, so an encoded %26 or %3D inside a value stays in
            // that value instead of splitting it.
            map.put(Uri.decode(key), Uri.decode(value));
        }
        return map;
    }

    public static boolean excuteURL(Activity activity, String url) {
        return excuteURL(activity, url, null);
    }

    /** Opens the screen url names; false when the URL is refused or its screen is not in the build. */
    public static boolean excuteURL(Activity activity, String url, JumpActivityParameter param) {
        // A null activity or URL returns false before anything is logged.
        if (activity == null || url == null) {
            return false;
        }
        // Web addresses are checked first and go whole, query included, to openWebPage.
        if (isWebUrl(url)) {
            return JumpUtil.openWebPage(activity, url, param);
        }
        // Anything else that is not the app scheme, including "" or a relative path, is refused
        // with a log line.
        if (!isMatchOnlyQURL(url)) {
            Log.w(TAG, "not an app URL: " + url);
            return false;
        }
        String rest = url.substring(SCHEME.length());
        // Only the first '?' separates path from query; any later '?' stays inside the query text.
        int q = rest.indexOf('?');
        String path = q < 0 ? rest : rest.substring(0, q);
        // With no '?' the map is empty, so every q.get below yields null and every numeric
        // argument becomes 0.
        Map<String, String> query = getQueryStringMap(q < 0 ? null : rest.substring(q + 1));
        return openPage(activity, path, query, param);
    }

    private static boolean openPage(Activity activity, String path, Map<String, String> q, JumpActivityParameter param) {
        // Paths must match exactly, including case. A trailing slash or a "#fragment" on the path
        // falls through to the unknown-page branch.
        switch (path) {
            case "nativepage/book/detail":
                // bid and stat_params pass through as strings, and each is null when absent.
                return JumpUtil.openBookDetail(activity, q.get("bid"), q.get("stat_params"), null, param);
            case "nativepage/booklist/booklistSquare":
                // A missing or non-numeric tabIndex becomes 0.
                return JumpUtil.openBookListSquare(activity, toInt(q.get("tabIndex")), param);
            case "nativepage/authors/mainpage":
                return JumpUtil.openAuthorPage(activity, q.get("authorId"), q.get("realname"), q.get("iconUrl"), param);
            case "nativepage/client/usercenterpage":
                return JumpUtil.openUserCenter(activity, q.get("userId"), q.get("userNickName"), q.get("userIconUrl"), param);
            case "nativepage/client/userinfoeditor": {
                // Builds the editor's starting values from the query; gender and origin parse to 0
                // when absent.
                com.qq.reader.module.usercenter.model.UserEditorInfo info = new com.qq.reader.module.usercenter.model.UserEditorInfo();
                info.setName(q.get("name"));
                info.setSignature(q.get("signature"));
                info.setGender(toInt(q.get("gender")));
                info.setAvatarUrl(q.get("avatarUrl"));
                return JumpUtil.toUserInfoEditor(activity, info, toInt(q.get("origin")), param);
            }
            case "nativepage/client/messagelist":
                // Pages without their own JumpUtil method get the whole query as string extras
                // under a page name.
                return JumpUtil.openNativePage(activity, "pn_message_list", toBundle(q), param);
            case "nativepage/client/writerThanks": {
                // The letter is a support dialog fragment and needs a FragmentActivity's fragment
                // manager; any other activity returns false.
                if (!(activity instanceof android.support.v4.app.FragmentActivity)) {
                    return false;
                }
                com.qq.reader.module.qmessage.dialog.WriterThanksDialogFragment letter =
                        new com.qq.reader.module.qmessage.dialog.WriterThanksDialogFragment();
                // Query values reach the fragment only as string arguments, so numeric ones arrive
                // unparsed.
                letter.setArguments(toBundle(q));
                letter.show(((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager(), "writerThanks");
                // Returns true as soon as show is called; param is not used on this path.
                return true;
            }
            case "nativepage/client/growlevel":
                return JumpUtil.goGrowLevel(activity, param);
            case "nativepage/client/feedback":
                // These screens are started by class name, and the result reports whatever
                // JumpUtil.startScreen returns.
                return JumpUtil.startScreen(activity, "com.qq.reader.activity.FeedBackActivity", toBundle(q), param);
            case "nativepage/client/contactinfo":
                return JumpUtil.startScreen(activity, "com.qq.reader.activity.CommitContactInfoActivity", toBundle(q), param);
            case "nativepage/client/fullscreenweb": {
                Bundle extras = toBundle(q);
                // The url parameter is copied under KEY_WEB_CONTENT and also stays in the extras
                // under "url".
                extras.putString(JumpUtil.KEY_WEB_CONTENT, q.get("url"));
                return JumpUtil.startScreen(activity, "com.qq.reader.activity.WebBrowserForFullScreenContents", extras, param);
            }
            case "nativepage/client/recommend":
                // The three vote paths share openVoteDialog and differ only in the third argument:
                // 1 here, 2 for monthlyticket and 3 for reward.
                return JumpUtil.openVoteDialog(activity, toLong(q.get("bid")), 1, toInt(q.get("isFrom")), 0, param);
            case "nativepage/client/monthlyticket":
                return JumpUtil.openVoteDialog(activity, toLong(q.get("bid")), 2, toInt(q.get("isFrom")), 0, param);
            case "nativepage/client/reward":
                return JumpUtil.openVoteDialog(activity, toLong(q.get("bid")), 3, toInt(q.get("isFrom")), 0, param);
            case "nativepage/fansclub/main":
                return JumpUtil.openFansClub(activity, toBundle(q), param);
            case "nativepage/officialclub/main":
                return JumpUtil.openNativePage(activity, "pn_official_club", toBundle(q), param);
            case "nativepage/fansclub/fansRankList":
                // ranktype stays a string while bid and ctype are parsed, so "bid=abc" becomes 0.
                return JumpUtil.goFansRank(activity, q.get("ranktype"), toLong(q.get("bid")), toInt(q.get("ctype")), param);
            case "nativepage/fansclub/task":
                return JumpUtil.goFansTask(activity, toLong(q.get("bid")), toInt(q.get("ctype")), q.get("scrollTo"), param);
            case "nativepage/discover/findpage":
                return JumpUtil.openFindPage(activity, param);
            case "nativepage/feed/firstpage":
                return JumpUtil.openFeedPage(activity, param);
            case "nativepage/discover/vipzone":
                return JumpUtil.startScreen(activity,
                        "com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity", toBundle(q), param);
            case "nativepage/booksheet/containBook":
                return JumpUtil.openNativePage(activity, "pn_book_sheet", toBundle(q), param);
            case "nativepage/book/notes":
            // notes and ideas share one branch, and the endsWith test on path picks the page name.
            // bid goes in both as a string extra and, parsed, as a long under KEY_BOOK_ID.
            case "nativepage/book/ideas": {
                Bundle extras = toBundle(q);
                extras.putLong(JumpUtil.KEY_BOOK_ID, toLong(q.get("bid")));
                return JumpUtil.openNativePage(activity, path.endsWith("notes") ? "pn_book_notes" : "pn_book_ideas", extras, param);
            }
            case "nativepage/discount/bookList":
                return JumpUtil.openNativePage(activity, "pn_discount_book", toBundle(q), param);
            case "nativepage/monthArea/topicList":
                return JumpUtil.openNativePage(activity, "pn_month_area_topic", toBundle(q), param);
            case "nativepage/client/rnpage":
                // This call takes no JumpActivityParameter, so any request code is ignored for
                // this page.
                return JumpUtil.openRnPage(activity, q.get("name"), toBundle(q));
            case "nativepage/comment/chapter":
                return JumpUtil.openChapterComment(activity, toLong(q.get("bid")), q.get("bookName"),
                        toInt(q.get("chapterId")), toLong(q.get("chapterUuid")), toInt(q.get("ctype")), param);
            case "nativepage/comment/detail":
                return JumpUtil.goToCommentDetail(activity, toLong(q.get("bid")), q.get("commentid"), toInt(q.get("ctype")),
                        q.get("uid"), 0, 0, false, 0, param);
            case "nativepage/bookclub/actRank":
                return JumpUtil.openCommentSquareRank(activity, toInt(q.get("favor")), toInt(q.get("rankType")), param);
            case "nativepage/worldnews/list":
                return JumpUtil.goToWorldNews(activity, toLong(q.get("time")), param);
            case "nativepage/bookclub/square":
                return JumpUtil.openNativePage(activity, "pn_comment_square", toBundle(q), param);
            case "nativepage/aggtopic":
                return JumpUtil.goToTopicDetail(activity, q.get("tname"), q.get("tid"), toInt(q.get("from")), param);
            case "nativepage/topic/list":
                return JumpUtil.openNativePage(activity, "pn_topic_list", toBundle(q), param);
            case "nativepage/topic/select":
                return JumpUtil.openNativePage(activity, "pn_topic_select", toBundle(q), param);
            case "nativepage/comic/coupon":
                return JumpUtil.openNativePage(activity, "pn_comic_coupon", toBundle(q), param);
            case "nativepage/comic/readEnd":
                return JumpUtil.openComicReadEnd(activity, q.get("cid"), q.get("name"), toInt(q.get("readMode")), param);
            case "nativepage/comic/store":
                return JumpUtil.openNativePage(activity, "pn_comic_store", toBundle(q), param);
            case "nativepage/comic/detail":
                // The argument order differs from the other calls here: param comes before the
                // trailing null.
                return JumpUtil.openComicDetail(activity, q.get("cid"), param, null);
            case "nativepage/vip/open":
                // Ignores both the query and param.
                return JumpUtil.toOpenVip(activity);
            case "nativepage/secondpage/column":
                return JumpUtil.openSecondPageColumn(activity, q.get("key"), param);
            case "nativepage/booklist/myBookList":
                return JumpUtil.openBookList(activity, param);
            case "nativepage/booklist/myCollection": {
                Bundle extras = toBundle(q);
                // actionTag is copied under KEY_ACTIONTAG and also kept under its own name.
                extras.putString("KEY_ACTIONTAG", q.get("actionTag"));
                return JumpUtil.openNativePage(activity, "pn_my_collection", extras, param);
            }
            case "nativepage/booklist/detail":
                return JumpUtil.openBookListDetail(activity, toLong(q.get("bsid")), param);
            case "nativepage/search/roleDirect":
                return JumpUtil.openNativePage(activity, "search_role_direct", toBundle(q), param);
            case "nativepage/client/listenpage":
                return JumpUtil.openNativePage(activity, "pn_audio_zone", toBundle(q), param);
            case "nativepage/audio/moreBook":
            case "nativepage/audio/moreBookCard": {
                Bundle extras = toBundle(q);
                extras.putString("KEY_ACTIONTAG", q.get("actionTag"));
                extras.putString("LOCAL_STORE_IN_TITLE", q.get("title"));
                // Picks the card page when the path ends in "Card". Both pages also get actionTag
                // under KEY_ACTIONTAG and title under LOCAL_STORE_IN_TITLE.
                return JumpUtil.openNativePage(activity, path.endsWith("Card") ? "pn_audio_more_book_card" : "pn_audio_more_book", extras, param);
            }
            case "nativepage/question/linkbook":
                return JumpUtil.openNativePage(activity, "pn_question_link_book", toBundle(q), param);
            case "nativepage/question/audio":
                // Any qid key, even an empty "qid=", picks the question page, and autoPlay counts
                // only when it is exactly "1". Without qid the author's audio questions open
                // instead. Neither call takes param.
                return q.containsKey("qid") ? JumpUtil.goQuestionPage(activity, q.get("qid"), "1".equals(q.get("autoPlay")))
                        : JumpUtil.goToAudioQuestion(activity, toLong(q.get("authorId")));
            case "nativepage/booklist/hisBookList":
                return JumpUtil.openNativePage(activity, "my_book_list", toBundle(q), param);
            case "nativepage/book/audiodetail":
                // Uses bid whenever that key is present, even if empty, and falls back to mediaId
                // only otherwise.
                return JumpUtil.openBookDetail(activity, q.containsKey("bid") ? q.get("bid") : q.get("mediaId"), q.get("stat_params"), null, param);
            case "nativepage/helpcenter/detail":
                // qid is appended as given to a relative help address, which is handed straight to
                // openWebPage.
                return JumpUtil.openWebPage(activity, "help/help6.2.html?tf=1&fp=1&qid=" + q.get("qid"), param);
            case "nativepage/category/list":
                // This path is recognised but has no screen here. It logs and returns false, the
                // same result as an unknown page but with a different message.
                Log.w(TAG, "screen not in the build: " + path);
                return false;
            default:
                Log.w(TAG, "unknown page: " + path);
                return false;
        }
    }

    private static Bundle toBundle(Map<String, String> q) {
        // Every pair becomes a string extra, with keys and values as already decoded.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : q.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        return bundle;
    }

    /**
     * Null, empty, out-of-range and non-numeric text all give 0, so a 0 cannot be told apart from
     * a missing value. "-5" gives -5.
     */
    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Follows the same rules as toInt over the long range, so "12.5" gives 0.
     */
    private static long toLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
