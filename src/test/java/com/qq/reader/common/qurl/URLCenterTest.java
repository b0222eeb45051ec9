package com.qq.reader.common.qurl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.module.usercenter.model.UserEditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The router turns the app's URLs into the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class URLCenterTest {
    /**
     * Held as a string so the comparison works whether the screen was started or only logged.
     */
    private static final String SQUARE = "com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity";

    /** The screen a jump went to: the one started, or the one logged as not in the build yet. */
    private static String jumpTarget(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            // getNextStartedActivity consumes the intent, so each call sees only the next jump.
            return started.getComponent().getClassName();
        }
        // Falls back to the log: the first JumpUtil line with the prefix gives the class name
        // after it, and no such line gives null.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JumpUtil")) {
            if (item.msg.startsWith("screen not in the build: ")) {
                return item.msg.substring("screen not in the build: ".length());
            }
        }
        return null;
    }

    @Test
    public void knownPageGoesToItsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        URLCenter.excuteURL(activity, "uniteqqreader://nativepage/booklist/booklistSquare?tabIndex=0");
        assertEquals(SQUARE, jumpTarget(activity));
    }

    private static final String TWO_LEVEL = "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity";
    private static final String FANS = "com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity";

    /** Opens url and returns the extras of the screen it started, after checking that screen. */
    private static Bundle open(String url, String screen) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(url, URLCenter.excuteURL(activity, url));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The url is the failure message, so a broken route names itself.
        assertEquals(url, screen, started.getComponent().getClassName());
        return started.getExtras();
    }

    @Test
    public void routesOpenTheirScreensWithTheirExtras() {
        String q = "uniteqqreader://nativepage/";
        Bundle b = open(q + "client/usercenterpage?userId=1002&userNickName=a", TWO_LEVEL);
        assertEquals("pn_user_center", b.getString("KEY_JUMP_PAGENAME"));
        assertEquals("1002", b.getString("userId"));
        b = open(q + "bookclub/actRank?favor=2&rankType=1", "com.qq.reader.activity.CommentSquareActivityRankActivity");
        // Query values arrive typed: favor=2 becomes the int 2 under URL_BUILD_PERE_RANK_FAVOR.
        assertEquals(2, b.getInt("URL_BUILD_PERE_RANK_FAVOR"));
        assertEquals(1, b.getInt("URL_BUILD_PERE_RANK_TYPE"));
        // The percent-encoded name must reach the editor decoded, wrapped in the key_user_info
        // parcelable.
        b = open(q + "client/userinfoeditor?name=%E8%AF%BB%E8%80%85&origin=3", "com.qq.reader.activity.UserInfoEditorActivity");
        // Without the model's class loader the Bundle cannot unparcel UserEditorInfo.
        b.setClassLoader(UserEditorInfo.class.getClassLoader());
        assertEquals("读者", ((UserEditorInfo) b.getParcelable("key_user_info")).getName());
        assertEquals(3, b.getInt("origin"));
        open(q + "client/growlevel", "com.qq.reader.module.usercenter.activity.UserCenterGrowLevelActivity");
        b = open(q + "comic/readEnd?cid=200001&name=x&readMode=1", "com.qq.reader.module.comic.activity.NativeComicReadEndActivity");
        assertEquals("200001", b.getString("KEY_COMIC_ID"));
        assertEquals(1, b.getInt("KEY_COMIC_READ_MODE"));
        b = open(q + "worldnews/list?time=1700000000", TWO_LEVEL);
        assertEquals("pn_world_news", b.getString("KEY_JUMP_PAGENAME"));
        // The time parameter is read as a long, 1700000000L, under key_time.
        assertEquals(1700000000L, b.getLong("key_time"));
        open(q + "client/feedback", "com.qq.reader.activity.FeedBackActivity");
        b = open(q + "client/contactinfo?actId=a7&from=push", "com.qq.reader.activity.CommitContactInfoActivity");
        assertEquals("a7", b.getString("actId"));
        assertEquals("push", b.getString("from"));
        b = open(q + "client/fullscreenweb?url=http%3A%2F%2F127.0.0.1%2Fa.html", "com.qq.reader.activity.WebBrowserForFullScreenContents");
        // The url parameter is percent-decoded before it goes into the WebContent extra.
        assertEquals("http://127.0.0.1/a.html", b.getString("com.qq.reader.WebContent"));
        b = open(q + "fansclub/task?bid=100001&ctype=0", FANS);
        assertEquals("pn_fans_task", b.getString("KEY_JUMP_PAGENAME"));
        // bid=100001 becomes a long book id. The notes and ideas routes below use the same key
        // with their own page names.
        assertEquals(100001L, b.getLong("URL_BUILD_PERE_BOOK_ID"));
        b = open(q + "book/notes?bid=100001", TWO_LEVEL);
        assertEquals("pn_book_notes", b.getString("KEY_JUMP_PAGENAME"));
        assertEquals(100001L, b.getLong("URL_BUILD_PERE_BOOK_ID"));
        b = open(q + "book/ideas?bid=100002", TWO_LEVEL);
        assertEquals("pn_book_ideas", b.getString("KEY_JUMP_PAGENAME"));
        assertEquals(100002L, b.getLong("URL_BUILD_PERE_BOOK_ID"));
        b = open(q + "search/roleDirect?searchkey=%E6%B1%9F%E5%8D%97", TWO_LEVEL);
        assertEquals("search_role_direct", b.getString("KEY_JUMP_PAGENAME"));
        assertEquals("江南", b.getString("searchkey"));
        b = open(q + "booklist/myCollection?actionTag=myCollection_bookList", TWO_LEVEL);
        assertEquals("pn_my_collection", b.getString("KEY_JUMP_PAGENAME"));
        // actionTag passes through unchanged as KEY_ACTIONTAG.
        assertEquals("myCollection_bookList", b.getString("KEY_ACTIONTAG"));
        b = open(q + "audio/moreBookCard?actionTag=all", TWO_LEVEL);
        assertEquals("pn_audio_more_book_card", b.getString("KEY_JUMP_PAGENAME"));
        assertEquals("all", b.getString("KEY_ACTIONTAG"));
        b = open(q + "monthArea/topicList", TWO_LEVEL);
        assertEquals("pn_month_area_topic", b.getString("KEY_JUMP_PAGENAME"));
        b = open(q + "booklist/hisBookList?uid=1002", TWO_LEVEL);
        // The page name here is my_book_list, with uid carried as a string.
        assertEquals("my_book_list", b.getString("KEY_JUMP_PAGENAME"));
        assertEquals("1002", b.getString("uid"));
        b = open(q + "book/audiodetail?mediaId=200003", "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigDetailActivity");
        assertEquals(200003L, b.getLong("URL_BUILD_PERE_BOOK_ID"));
        b = open(q + "helpcenter/detail?qid=1312", "com.qq.reader.activity.WebBrowserForContents");
        // qid=1312 ends up appended to a relative help page path with fixed tf and fp parameters.
        assertEquals("help/help6.2.html?tf=1&fp=1&qid=1312", b.getString("com.qq.reader.WebContent"));
    }

    @Test
    public void unknownPageIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An unknown path returns false and neither starts a screen nor logs a missing one.
        assertFalse(URLCenter.excuteURL(activity, "uniteqqreader://nativepage/no/such/page?bid=1"));
        assertNull(jumpTarget(activity));
    }
}
