/*
 * Builds the app's backend and web-page addresses once, when the class is first initialized, by
 * joining path suffixes onto the roots that the OnlineIpProvider singleton returns. Every other
 * constant derives from BASE_URL, directly or through H5_SERVER_URL, so the roots must be declared
 * first: a qualified read of a root declared later would still be null and yield a "null..."
 * prefix. The nested holders read the outer roots, so touching any of them initializes AppConfig2
 * first. Because the roots come from a method call, none of these Strings is a compile-time
 * constant, and a later change in the provider never reaches them.
 */
package com.qq.reader.appconfig;

import com.qq.reader.common.conn.ip.OnlineIpProvider;

/**
 * The URLs of the app's backend, all built on the host that {@link OnlineIpProvider} gives (the
 * system property "reader.server" points it elsewhere, see the README). A constant that ends in
 * "?" or "&" takes its parameters appended; a "%" template is filled with String.format.
 */
public class AppConfig2 {
    /** The backend's root, ending in "/". */
    public static final String BASE_URL = OnlineIpProvider.getInstance().getBaseUrl() + "/";
    /** The gateway for the book-list and community services, ending in "/". */
    public static final String SERVER_URL = OnlineIpProvider.getInstance().getMinervaUrl() + "/";
    /** The same root as {@link #SERVER_URL}, as the audio zone names it. */
    public static final String serverUrl = SERVER_URL;
    /** The web pages the app opens in its browser, ending in "/". */
    public static final String H5_SERVER_URL = BASE_URL + "h5/";
    /**
     * Both end in "/", so a caller appends a relative path with no leading slash; an extra slash
     * would give "vote//...".
     */
    public static final String VOTE_SERVER_URL = BASE_URL + "vote/";
    public static final String FAVER_SERVER_URL = BASE_URL + "faver/";

    /**
     * Each page ends in its query key, so the caller appends only the id: a bid of 100 gives
     * H5_SERVER_URL + "bookDetail.html?bid=100".
     */
    public static final String BOOK_DETAIL_URL = H5_SERVER_URL + "bookDetail.html?bid=";
    public static final String AUDIO_BOOK_DETAIL_URL = H5_SERVER_URL + "audioDetail.html?bid=";
    public static final String COMIC_DETAIL_URL = H5_SERVER_URL + "comicDetail.html?id=";
    /**
     * Has no query yet, so the first parameter added here must begin with "?".
     */
    public static final String ACTIVITY_INFO_URL = H5_SERVER_URL + "activity.html";
    /** Share data of a book: (bid, 1 for a book or 2 for an audio book). */
    public static final String SHARE_DATA_URL = BASE_URL + "share/data?bid=%s&type=%d";
    /** Chapter list: (bid, -1, 0, first chapter id, last chapter id). */
    public static final String ONLINE_CHAPTER_URL = BASE_URL + "book/chapters?bid=%s&uuid=%d&sort=%d&start=%d&end=%d";
    /**
     * The raw id goes straight after "="; any further parameter must start with "&" because the
     * "?" is already used.
     */
    public static final String BOOK_INTRO_URL = BASE_URL + "book/intro?bid=";
    public static final String COMIC_INFO_URL = BASE_URL + "comic/info?id=";
    public static final String SHARE_REPORT_URL = BASE_URL + "share/report?bid=";
    /** Exposure, click and push registration events (POST {event, params}). */
    public static final String STAT_URL = BASE_URL + "common/stat";
    /**
     * Ends in "?", so the caller appends key=value pairs joined by "&", with no separator before
     * the first pair.
     */
    public static final String USER_BALANCE_URL = BASE_URL + "user/balance?";
    /**
     * A bare path with no "?"; any query added to it must supply its own "?".
     */
    public static final String PROFILE_URL = BASE_URL + "user/profile";
    /**
     * These four share the "?bid=" shape, so the book id follows directly, and a second parameter
     * such as a chapter id is added after "&".
     */
    public static final String LIMIT_FREE_BUY_URL = BASE_URL + "book/limitFreeBuy?bid=";
    public static final String RENT_BOOK_URL = BASE_URL + "book/rent?bid=";
    public static final String RENT_BOOK_QUERY_URL = BASE_URL + "book/rentQuery?bid=";
    public static final String BOUGHT_CHAPTERS_URL = BASE_URL + "book/boughtChapters?bid=";
    /** A chapter's text: bid, cid and buy (1 pays for a locked chapter from the balance). */
    public static final String READ_CHAPTER_URL = BASE_URL + "book/chapter/read?";
    /**
     * Same "?bid=" shape as the rent and query addresses above, taking the book id directly.
     */
    public static final String BUY_BOOK_URL = BASE_URL + "book/buy?bid=";
    /** Whether the whole book may be downloaded, and from where (bid, format). */
    public static final String BOOK_DOWNLOAD_URL = BASE_URL + "book/download?";
    /** Whether a downloaded book may still be opened (bid). */
    public static final String BOOK_CHECK_URL = BASE_URL + "book/check?bid=";
    /**
     * Both searches end in "?", so their keywords arrive as pairs; a keyword holding "&" or "="
     * must be URL-encoded or it would split into extra parameters.
     */
    public static final String BOOK_RELEASE_ALERT_URL = BASE_URL + "search/releaseAlert?";
    /**
     * A bare path that any query must extend with its own "?".
     */
    public static final String BOOK_LIST_NEW_ID_URL = BASE_URL + "booklist/newId";
    public static final String SEARCH_URL = BASE_URL + "search/role?";
    /** A book list's commit (POST the list, with the books added and removed when edited). */
    public static final String BOOK_LIST_COMMIT_URL = BASE_URL + "booklist/commit";
    /** A book list's detail (its id follows). */
    public static final String BOOK_LIST_DETAIL_URL = BASE_URL + "booklist/detail?id=";
    /** Deletes one of the user's book lists (its id follows). */
    public static final String BOOK_LIST_DELETE_URL = BASE_URL + "booklist/delete?id=";
    /** Search results of a tab (key, actionTag, start, n, filters). */
    public static final String SEARCH_RESULT_URL = BASE_URL + "search/result?";
    /** Suggestions for a typed keyword (key). */
    public static final String SEARCH_SUGGEST_URL = BASE_URL + "search/suggest?";
    /** The one-book-package purchase of a second-level column. */
    public static final String BOOK_PACKAGE_BUY_URL = BASE_URL + "book/packageBuy?";
    /**
     * Bare path: whatever is reported goes in the request rather than the address.
     */
    public static final String REPORT_URL = BASE_URL + "common/report/content";
    /**
     * Ends in "?" and takes its selectors as "&"-joined pairs.
     */
    public static final String AD_INFO_URL = BASE_URL + "adv/info?";

    /**
     * Each moderation action ends in "?", so the comment and target identifiers follow as
     * "&"-joined pairs.
     */
    public static final String COMMENT_SET_BAN_URL = BASE_URL + "comment/setBan?";
    public static final String COMMENT_SET_BEST_URL = BASE_URL + "comment/setBest?";
    public static final String COMMENT_SET_LOCK_URL = BASE_URL + "comment/setLock?";
    public static final String COMMENT_SET_TOP_URL = BASE_URL + "comment/setTop?";
    public static final String DEL_COMMENT_URL = BASE_URL + "comment/del?";
    /**
     * Has no query part, unlike the moderation actions above.
     */
    public static final String DISCOVERY_COMMENT_ZONE_URL = BASE_URL + "discovery/commentZone";

    /**
     * Neither contact-info address carries a query marker, so the request supplies its data
     * elsewhere or adds its own "?".
     */
    public static final String CONTACT_INFO_VALIDATION_URL = BASE_URL + "activity/contactInfo";
    public static final String COMMIT_CONTACT_INFO_URL = BASE_URL + "activity/commitContactInfo";
    /** A user's feedback (POST {type, content, contact}). */
    public static final String FEEDBACK_URL = BASE_URL + "common/feedback";
    /**
     * Decoration and profile edits all end in "?", so each takes its new value as a pair; a
     * nickname or signature with spaces or "&" needs URL-encoding first.
     */
    public static final String DECO_LIST_URL = BASE_URL + "user/deco/list?";
    public static final String DRESS_ON_DECO_URL = BASE_URL + "user/deco/dressOn?";
    public static final String EDIT_SIGNATURE_URL = BASE_URL + "user/editSignature?";
    public static final String EDIT_NICKNAME_URL = BASE_URL + "user/editNick?";
    public static final String EDIT_GENDER_URL = BASE_URL + "user/editGender?";
    /** POST {"image": base64 PNG}; answers the avatar's "url". */
    public static final String UPLOAD_AVATAR_URL = BASE_URL + "user/uploadAvatar";
    /**
     * These profile, score, appointment and feed paths end bare, so none of them expects appended
     * pairs without a leading "?".
     */
    public static final String UPDATE_PRIVACY_STATE_URL = BASE_URL + "user/privacyState";
    public static final String BOOK_USER_SCORE_URL = BASE_URL + "book/userScore";
    public static final String UPLOAD_BOOK_SCORE_URL = BASE_URL + "book/uploadScore";
    public static final String NEW_BOOK_APPOINTMENT_URL = BASE_URL + "book/appointment";
    public static final String FEED_FIRST_PAGE_URL = BASE_URL + "feed/firstPage";
    public static final String FEED_COLUMN_CHECK_NEED_GENE_URL = BASE_URL + "feed/checkNeedGene";

    /**
     * Both openings end in "?" and take their options as pairs.
     */
    public static final String OPEN_MONTH_VIP_URL = BASE_URL + "vip/openMonth?";
    public static final String OPEN_QQ_MONTH_VIP_URL = BASE_URL + "vip/openQQMonth?";
    /**
     * Bare path with no query.
     */
    public static final String MONTH_VIP_EXP_URL = BASE_URL + "vip/exp";
    /**
     * The gift id goes directly after "giftId=".
     */
    public static final String MONTH_VIP_GIFT_URL = BASE_URL + "vip/gift?giftId=";
    public static final String LUCKY_MONEY_URL = BASE_URL + "vip/luckyMoney";
    /**
     * The list path is bare, while the single-plugin path takes a package name right after "pkg=".
     */
    public static final String PLUGIN_LIST_URL = BASE_URL + "plugin/list";
    public static final String PLUGIN_URL = BASE_URL + "plugin/info?pkg=";
    /** The reading-aloud badge: {code, ttsdata} with ttsdata the JSON text {data: {badgeversion}}. */
    public static final String SPEAKER_BADGE_URL = BASE_URL + "tts/badge";

    /** Notes and paragraph comments of the reader. */
    public static class ServerConfig {
        /**
         * Create, update and paragraph-create paths are bare; the old-note update, delete, list
         * and paragraph-info paths end in "?" and take pairs.
         */
        public static final String NOTE_CREATE_URL = BASE_URL + "note/create";
        public static final String PARA_NOTE_CREATE_URL = BASE_URL + "note/paraCreate";
        public static final String NOTE_UPDATE_URL = BASE_URL + "note/update";
        public static final String OLD_NOTE_UPDATE_URL = BASE_URL + "note/updateOld?";
        public static final String NOTE_DELETE_URL = BASE_URL + "note/del?";
        public static final String NOTES_FETCH_URL = BASE_URL + "note/list?";
        public static final String PARAGRAPH_NOTE_INFO_URL = BASE_URL + "note/paragraphInfo?";
        /** The page after a book's last page: what to read next (bid, readType). */
        public static final String END_PAGE_URL = BASE_URL + "book/endPage?";
        /**
         * Already carries "?pagesize=20", so every further parameter starts with "&"; appending
         * another pagesize would send the key twice.
         */
        public static final String PARA_COMMENT_BOOK_LIST_URL = BASE_URL + "paraComment/books?pagesize=20";
        /**
         * Praise, report and detail take the paragraph comment id straight after "paraCmtId=",
         * while the reply path is bare.
         */
        public static final String PARA_COMMENT_PRAISE_URL = BASE_URL + "paraComment/praise?paraCmtId=";
        public static final String PARA_COMMENT_REPORT_URL = BASE_URL + "paraComment/report?paraCmtId=";
        public static final String PARA_COMMENT_REPLY_URL = BASE_URL + "paraComment/reply";
        public static final String PARA_COMMENT_DETAIL_URL = BASE_URL + "paraComment/detail?paraCmtId=";
        /** The public comments of one paragraph, newest first, five a page. */
        public static final String PARA_COMMENT_LIST_URL = BASE_URL + "paraComment/list?";
    }

    /**
     * Comment replies and reactions; these are read through the outer BASE_URL, so using them
     * initializes AppConfig2 first.
     */
    public static class CommentUrls {
        /**
         * Ends in "?", so the reply and comment identifiers follow as pairs.
         */
        public static final String DEL_REPLY_URL = BASE_URL + "comment/delReply?";
        public static final String AGREE_URL = BASE_URL + "comment/agree?";
        public static final String AGREE_REPLY_URL = BASE_URL + "comment/agreeReply?";
        /**
         * Both are bare paths with no query part.
         */
        public static final String ADD_REPLY_URL = BASE_URL + "comment/addReply";
        public static final String REPORT_COMMENT_URL = BASE_URL + "comment/report";
        /** A new comment on a book (POST {bid, ctype, title, content, score, imgurls}). */
        public static final String ADD_COMMENT_URL = BASE_URL + "comment/add";
    }

    /**
     * Picture upload and removal for comments, both ending in "names=".
     */
    public static class ImageUploadConfig {
        /** Upload targets for the comma-separated file names appended. */
        public static final String PIC_UPLOAD_INFO_URL = BASE_URL + "comment/picUploadInfo?names=";
        /** Removes the comma-separated pictures appended. */
        public static final String PIC_DELETE_URL = BASE_URL + "comment/picDelete?names=";
    }

    /** The month area's page data (?prefer=1 boys, 2 girls, 3 publishing). */
    public static class MoveShelfHost {
        /**
         * Takes its preference as "?prefer=2", since the path has no query yet.
         */
        public static final String MONTH_AREA_URL = BASE_URL + "monthArea/index";
    }

    /** The month-VIP web pages: its introduction (by VIP type) and its purchase. */
    public static class MonthVip {
        /**
         * Two intro pages, one per VIP type, plus the purchase page; none carries a query.
         */
        public static final String INTRO_URL = H5_SERVER_URL + "monthVipIntro.html";
        public static final String INTRO_URL_TYPE2 = H5_SERVER_URL + "yearVipIntro.html";
        public static final String OPEN_URL = H5_SERVER_URL + "openVip.html";
    }

    /** The privilege pages of the charge screen, monthly and yearly. */
    public static class MonthArea {
        /**
         * Both pages hang off H5_SERVER_URL and carry no query.
         */
        public static final String monthlyUrl = H5_SERVER_URL + "monthVipPrivilege.html";
        public static final String yearlyUrl = H5_SERVER_URL + "yearVipPrivilege.html";
    }

    /** The user's grow level: its data (user id appended), the month's gift and the rules page. */
    public static class GrowLevelConfig {
        /**
         * A user id of 42 gives BASE_URL + "usercenter/growlevel?userId=42"; the gift and rules
         * pages below take no id.
         */
        public static final String gradeInfoUrl = BASE_URL + "usercenter/growlevel?userId=";
        public static final String giftUrl = H5_SERVER_URL + "growLevelGift.html";
        public static final String introUrl = H5_SERVER_URL + "growLevelRule.html";
    }

    /** The VIP charge pages: by the month, and by the year. */
    public static class ServerUrls {
        /**
         * Both pages already fix their type, so extra parameters must follow with "&".
         */
        public static final String WEEK_CHARGE_MAIN_URL = H5_SERVER_URL + "openVip.html?type=month";
        public static final String PAY_YEAR_CHARGE_MAIN_URL = H5_SERVER_URL + "openVip.html?type=year";
        /** The page a shared topic links to (?topicId=&ctype=). */
        public static final String TOPIC_SHARE_URL = H5_SERVER_URL + "topicShare.html";
    }

    /** The native store pages' data. */
    public static class config {
        /** The book lists that contain a book (?bid=&bookType=&pagestamp=). */
        public static final String bookSheetUrl = BASE_URL + "booksheet/containBook";
        /** The discounted books. */
        public static final String discountBookUrl = BASE_URL + "discount/bookList";
        /** The month area's topics. */
        public static final String monthAreaTopicUrl = BASE_URL + "monthArea/topicList";
    }

    /** The winners of a comment event (the event's id follows). */
    public static final String activityListUrl = H5_SERVER_URL + "activityList.html?activityId=";

    /** The user's own book lists. */
    public static class MyBookList {
        /**
         * A bare path; paging or filters need a leading "?".
         */
        public static final String PAGE_NAME = BASE_URL + "booklist/my";
    }

    /** The second-level columns of the store (ColumnUrlHelper adds the paging and tab). */
    public static class ColumnUrl {
        /**
         * Every column ends in "?", so the pairs the helper builds attach directly, with "&"
         * between them and nothing before the first.
         */
        public static final String GOOD_ZONE = BASE_URL + "column/goodzone?";
        public static final String FINISHED_BOOKS = BASE_URL + "column/finishedbooks?";
        public static final String QUALITY_BOOKS = BASE_URL + "column/qualitybooks?";
        public static final String DISCOUNT_BOOKS = BASE_URL + "column/discountbooks?";
        /**
         * Same "?" ending as the other columns, taking the helper's paging pairs.
         */
        public static final String WEEKLY_READING = BASE_URL + "column/weeklyreading?";
        public static final String SPECIAL_COLUMN = BASE_URL + "column/specialcolumn?";
        public static final String LIMIT_FREE = BASE_URL + "column/limitfree?";
        /**
         * The last column keeps the same "?" ending, so it shares the helper's appending rule.
         */
        public static final String PK_REVIEW = BASE_URL + "column/pkreview?";
    }
}
