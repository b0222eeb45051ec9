/*
 * Keeps one shared registry from page names to page class names, filled once in the private
 * constructor, and makes pages from enter bundles by reflection. createPage reads the page name
 * from KEY_JUMP_PAGENAME and fills in a default data path for the pages listed in mPaths. It then
 * loads the class, calls its one-Bundle constructor and wires the new page to the given listener.
 * Unknown names and any reflection failure are logged and give null, so callers must check the
 * result.
 */
package com.qq.reader.module.bookstore.qnative;

import android.os.Bundle;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns an enter bundle into its page: the page class is the one registered under the bundle's
 * page name (KEY_JUMP_PAGENAME); the page names the fragment that shows it. Pages are registered
 * by class name, so the framework does not depend on every page.
 */
public class NativePageFactory {
    public static final String PAGE_MONTH_AREA = "pn_month_area";
    public static final String PAGE_BOOK_SHEET = "pn_book_sheet";
    public static final String PAGE_DISCOUNT_BOOK = "pn_discount_book";
    public static final String PAGE_MONTH_AREA_TOPIC = "pn_month_area_topic";
    public static final String PAGE_CHAPTER_COMMENT = "pn_chapter_comment";
    public static final String PAGE_COMIC_READ_END = "pn_comic_read_end";
    public static final String PAGE_PK_COMMENT = "pn_pk_comment";
    public static final String PAGE_USER_CENTER = "pn_user_center";
    public static final String PAGE_BOOK_DETAIL = "pn_bookdetailpage";
    public static final String PAGE_COMMENT_DETAIL = "pn_comment_detail";
    public static final String PAGE_BOOK_NOTES = "pn_book_notes";
    public static final String PAGE_BOOK_IDEAS = "pn_book_ideas";

    private static final String TAG = "NativePageFactory";
    /**
     * Declared volatile so that the double-checked lock in getInstance never hands another thread
     * a factory whose maps are still being filled.
     */
    private static volatile NativePageFactory instance;

    /**
     * Package prefix for the page classes in the page.impl package; all other pages are registered
     * with their full names.
     */
    private static final String IMPL = "com.qq.reader.module.bookstore.qnative.page.impl.";

    /**
     * Maps a page name to a fully qualified class name. Several names may share one class:
     * bookclubreply and PAGE_COMMENT_DETAIL both give BookCommentDetailPage, and fansclub_feed and
     * fansclub_hot both give FansClubPostPage.
     */
    private final Map<String, String> mPages = new HashMap<>();
    /** The server path (KEY_URL) of pages whose data path is not in their enter bundle. */
    private final Map<String, String> mPaths = new HashMap<>();

    /**
     * Every entry is added here and nowhere else in this class, so the set of known names is fixed
     * once the single instance exists.
     */
    private NativePageFactory() {
        mPages.put(PAGE_MONTH_AREA, IMPL + "MonthAreaPage");
        mPages.put(PAGE_BOOK_SHEET, IMPL + "BookSheetPage");
        mPages.put(PAGE_DISCOUNT_BOOK, IMPL + "DiscountBookPage");
        mPages.put(PAGE_MONTH_AREA_TOPIC, IMPL + "SecondTopicPage");
        mPages.put(PAGE_USER_CENTER, IMPL + "UserCenterPage");
        mPages.put("pn_message_list", IMPL + "MessageListPage");
        mPages.put(PAGE_BOOK_DETAIL, IMPL + "BookDetailPage");
        mPages.put(PAGE_COMMENT_DETAIL, IMPL + "BookCommentDetailPage");
        mPages.put("bookclubreply", IMPL + "BookCommentDetailPage");
        mPages.put(PAGE_BOOK_NOTES, IMPL + "BookNotesPage");
        mPages.put(PAGE_BOOK_IDEAS, IMPL + "BookCommentPage");
        mPages.put("search", IMPL + "SearchPage");
        mPages.put("pn_second_column", "com.qq.reader.module.bookstore.secondpage.page.SecondColumnServerPage");
        mPages.put("search_role_direct", "com.qq.reader.module.bookstore.search.page.SearchRoleDirectPage");
        mPages.put("my_book_list", "com.qq.reader.module.booklist.mybooklist.page.MyBookListPage");
        mPages.put("booklist_detail", "com.qq.reader.module.booklist.detail.page.BookListDetailPage");
        mPages.put("booklist_square", "com.qq.reader.module.booklist.square.page.BookListSquarePage");
        mPages.put("pn_my_collection", IMPL + "MyCollectionPage");
        mPages.put(PAGE_CHAPTER_COMMENT, "com.qq.reader.module.sns.reply.comment.ChapterCommentPage");
        mPages.put(PAGE_COMIC_READ_END, "com.qq.reader.module.comic.page.ComicReadEndPage");
        mPages.put("pn_comic_coupon", "com.qq.reader.module.comic.page.ComicCouponPage");
        mPages.put("pn_comic_store", "com.qq.reader.module.comic.page.ComicStorePage");
        mPages.put("pn_comic_detail", "com.qq.reader.module.comic.page.ComicPage");
        mPages.put(PAGE_PK_COMMENT, "com.qq.reader.module.sns.reply.comment.PkCommentPage");
        mPages.put("pn_topic_detail", "com.qq.reader.module.topiccomment.page.TopicPage");
        mPages.put("pn_topic_list", "com.qq.reader.module.topiccomment.page.TopicListPage");
        mPages.put("pn_topic_select", "com.qq.reader.module.topiccomment.page.TopicSelectPage");
        mPages.put("pn_world_news", "com.qq.reader.module.worldnews.twoLevelpage.WorldNewsPage");
        mPages.put("pn_audio_more_book", "com.qq.reader.module.audio.page.AudioZoneMoreBookPage5");
        mPages.put("pn_audio_more_book_card", "com.qq.reader.module.audio.page.AudioZoneMoreBookPage6");
        mPages.put("pn_audio_zone", "com.qq.reader.module.audio.page.AudioZoneHomePage");
        mPages.put("bookCommentSquareActRank", IMPL + "CommentSquareActRankPage");
        mPages.put("pn_comment_square", "com.qq.reader.module.sns.bookcomment.page.CommentSquarePage");
        mPages.put("Find_HomePage", "com.qq.reader.module.findpage.page.FindHomePage");
        mPages.put("pn_feed", IMPL + "FeedPage");
        mPages.put("page_name_section_comment",
                "com.qq.reader.module.readpage.business.paragraphcomment.presenter.ParagraphCommentPage");
        mPages.put("pn_fans_task", "com.qq.reader.module.sns.fansclub.page.FansTaskPage");
        mPages.put("pn_fans_gift_detail", "com.qq.reader.module.sns.fansclub.page.FansGiftPage");
        mPages.put("pn_fans_gift_list", IMPL + "GiftSectionPage");
        mPages.put("pn_fans_rank", "com.qq.reader.module.sns.fansclub.page.FansRankPage");
        mPages.put("pn_question_link_book", "com.qq.reader.module.sns.question.page.SnsQuestionPage");
        mPages.put("pn_audio_question", "com.qq.reader.module.sns.question.page.AudioQuestionPage");
        mPages.put("fansclub_feed", "com.qq.reader.module.sns.fansclub.page.FansClubPostPage");
        mPages.put("fansclub_hot", "com.qq.reader.module.sns.fansclub.page.FansClubPostPage");
        mPages.put("pn_official_club", "com.qq.reader.module.sns.officialclub.page.OfficialClubPage");
        mPages.put("pn_month_vip", "com.qq.reader.module.bookstore.charge.page.MonthlyChargePage");
        // These two pages take their server path from here when the enter bundle lacks KEY_URL;
        // see createPage.
        mPaths.put(PAGE_DISCOUNT_BOOK, "discount/bookList");
        mPaths.put(PAGE_MONTH_AREA_TOPIC, "monthArea/topicList");
    }

    /**
     * Creates the single factory lazily. The second null check inside the lock stops two threads
     * that both saw null from building two instances.
     */
    public static NativePageFactory getInstance() {
        if (instance == null) {
            synchronized (NativePageFactory.class) {
                if (instance == null) {
                    instance = new NativePageFactory();
                }
            }
        }
        return instance;
    }

    /**
     * The page the bundle names, with the listener its cards report to (null: the fragment that
     * binds the page becomes it). Null when the name is unknown.
     */
    public NativePage createPage(Bundle enter, EventListener listener) {
        if (enter == null) {
            return null;
        }
        String name = enter.getString(BookClubJump.KEY_JUMP_PAGENAME);
        String pageClass;
        String path;
        // Both maps are read under the instance's lock, so the name's class and path are taken
        // together.
        synchronized (this) {
            pageClass = mPages.get(name);
            path = mPaths.get(name);
        }
        // Writes into the caller's bundle, so the path is also there for the page and for any
        // screen later given the same bundle. A KEY_URL that is already present always wins; for
        // example, PAGE_DISCOUNT_BOOK with no KEY_URL gets discount/bookList.
        if (path != null && !enter.containsKey(BookClubJump.KEY_URL)) {
            enter.putString(BookClubJump.KEY_URL, path);
        }
        // A null or unregistered name ends here, since HashMap.get(null) simply gives null.
        if (pageClass == null) {
            Logger.e(TAG, "no page named " + name);
            return null;
        }
        try {
            // The class must have a public constructor taking one Bundle and must be a NativePage.
            // A missing class, a missing constructor, a failing constructor or a wrong type is
            // caught below.
            NativePage page = (NativePage) Class.forName(pageClass).getConstructor(Bundle.class)
                    .newInstance(enter);
            // A fragment listener is bound to the page instead of being set as its listener. Any
            // other listener, null included, goes to setEventListener.
            if (listener instanceof android.support.v4.app.Fragment) {
                page.bindFragment((android.support.v4.app.Fragment) listener);
            } else {
                page.setEventListener(listener);
            }
            return page;
        } catch (Exception e) {
            Logger.e(TAG, "cannot make page " + name + ": " + e);
            return null;
        }
    }
}
