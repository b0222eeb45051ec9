/*
 * Holds one paragraph comment as Gson fills it from JSON. Each @SerializedName maps a server key
 * onto a field, while transient fields are skipped by both Gson and Java serialization, so they
 * hold only what constructors or setters put there. Several flags are kept as raw int codes, and
 * the is-getters turn them into booleans, mostly by comparing with 1. The nested ReplyDetail
 * models one reply, and both classes keep a long like count that addAgreeCount and
 * reduceAgreeCount move by one, apart from the like flag. The outer comment carries its replies in
 * replyDetailList, which no JSON key fills.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 评论详情信息
 */
public class CommentDetail implements Agreeable, Serializable {

    //段评id
    @SerializedName("paraCmtId")
    private String id;
    //评论者头像Url
    @SerializedName("icon")
    private String avatarUrl;
    //评论者id
    @SerializedName("uin")
    private long publisherId;
    //评论者id
    @SerializedName("authorId")
    private long authorId;
    //评论者昵称
    @SerializedName("nick")
    private String publisherNick;
    //评论者粉丝等级
    @SerializedName("fansLevel")
    private int fansLevel;
    //评论者活跃等级
    @SerializedName("activeLevel")
    private int activeLevel;
    //是否是本书作者
    @SerializedName("showAuthorTag")
    private int isThisBookAuthor;
    //是否是管理员
    @SerializedName("isManager")
    private boolean isManager;
    //是否被锁定
    @SerializedName("userLock")
    private int isBanned;
    //发布时间
    @SerializedName("createTimeStamp")
    private long publishTime;
    //是否公开
    @SerializedName("pub")
    private int isPrivate;
    //是否已赞
    @SerializedName("isAgree")
    private int isAgreed;
    //赞的数目
    @SerializedName("agree")
    private long agreeCount;
    //评论的内容
    @SerializedName("replyContent")
    private String commentContent;
    //回复给谁的，昵称，nick
    @SerializedName("replyedNick")
    private String replyNick;
    //回复给谁的，id，uid
    @SerializedName("repedUid")
    private String replyId;
    //回复给谁的，是否是作者
    @SerializedName("replyedAuthor")
    private boolean isReplyAuthor;
    //回复给谁的，是否是作者，id
    @SerializedName("replyedAuthorId")
    private String replyAuthorId;
    //回复给谁的是否被删除了
    @SerializedName("delOriginal")
    private int isDelOriginal;
    //回复给谁的，内容
    @SerializedName("originalContent")
    private String originalContent;
    //回复给谁的，回复给谁的，昵称
    @SerializedName("replyedReplayNick")
    private String replyReplyNick;
    //回复给谁的，回复给谁的，id，uid
    @SerializedName("replyedReplayedUin")
    private String replyReplyId;
    //回复给谁的，回复给谁的，是否是作者
    @SerializedName("replyedReplayAuthor")
    private boolean isReplyReplyAuthor;
    //回复给谁的，回复给谁的，是否是作者，id
    @SerializedName("replyedReplayAuthorId")
    private String replyReplyAuthorId;
    //段落在章节中的偏移
    @SerializedName("paragraphOffset")
    private int paragraphOffset;
    /**
     * Read from its own key, bookChapterName, apart from chapterName, which comes from the key
     * chapterName, so the two names are filled and changed independently.
     */
    @SerializedName("bookChapterName")
    private String bookChapterName;
    //章节名
    @SerializedName("chapterName")
    private String chapterName;
    //bookId
    @SerializedName("bid")
    private long bookId;
    //bookName
    @SerializedName("bookName")
    private String bookName;
    //该段评下的回复列表
    private transient List<ReplyDetail> replyDetailList = new ArrayList<>();

    /**
     * Gson runs this no-arg constructor, so the replyDetailList initializer also runs and parsed
     * comments start with an empty list, not null. Java deserialization skips both the constructor
     * and the initializer, so after that path the transient list is null.
     */
    public CommentDetail() {
    }

    /**
     * Positional constructor taking all 30 values. Many neighbouring parameters share a type, such
     * as publisherId and authorId or the reply String ids, so swapped arguments still compile.
     * isThisBookAuthor, isBanned, isPrivate, isAgreed and isDelOriginal are the raw int codes that
     * the boolean getters read later.
     */
    public CommentDetail(String id, String avatarUrl, long publisherId,long authorId, String publisherNick,
                         int fansLevel,int activeLevel, int isThisBookAuthor,boolean isManager, int isBanned,
                         long publishTime, int isPrivate,
                         int isAgreed, long agreeCount,
                         String commentContent,
                         String replyNick,
                         String replyId,
                         boolean isReplyAuthor,
                         String replyAuthorId,
                         int isDelOriginal,
                         String originalContent,
                         String replyReplyNick,
                         String replyReplyId,
                         boolean isReplyReplyAuthor,
                         String replyReplyAuthorId,int paragraphOffset,String bookChapterName, String chapterName, long bookId, String bookName) {

        this.id = id;
        this.avatarUrl = avatarUrl;
        this.publisherId = publisherId;
        this.authorId = authorId;
        this.publisherNick = publisherNick;
        this.fansLevel = fansLevel;
        this.activeLevel = activeLevel;
        this.isThisBookAuthor = isThisBookAuthor;
        this.isManager = isManager;
        this.isBanned = isBanned;
        this.publishTime = publishTime;
        this.isPrivate = isPrivate;
        this.isAgreed = isAgreed;
        this.agreeCount = agreeCount;
        this.commentContent = commentContent;
        this.replyNick = replyNick;
        this.replyId = replyId;
        this.isReplyAuthor = isReplyAuthor;
        this.replyAuthorId = replyAuthorId;
        this.isDelOriginal = isDelOriginal;
        this.originalContent = originalContent;
        this.replyReplyNick = replyReplyNick;
        this.replyReplyId = replyReplyId;
        this.isReplyReplyAuthor = isReplyReplyAuthor;
        this.replyReplyAuthorId = replyReplyAuthorId;
        this.paragraphOffset = paragraphOffset;
        this.bookChapterName = bookChapterName;
        this.chapterName = chapterName;
        this.bookId = bookId;
        this.bookName = bookName;
        // The reply list is never taken from the arguments; each instance built here starts with
        // its own empty list.
        this.replyDetailList = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }


    public long getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public String getPublisherNick() {
        return publisherNick;
    }

    public void setPublisherNick(String publisherNick) {
        this.publisherNick = publisherNick;
    }

    public int getFansLevel() {
        return fansLevel;
    }

    public void setFansLevel(int fansLevel) {
        this.fansLevel = fansLevel;
    }

    /**
     * True only for the code 1. The codes 0 and 2, and any other value, all give false.
     */
    public boolean isThisBookAuthor() {
        return isThisBookAuthor == 1;
    }

    /**
     * Stores the raw int code, not a boolean, so only setThisBookAuthor(1) makes
     * isThisBookAuthor() return true.
     */
    public void setThisBookAuthor(int thisBookAuthor) {
        isThisBookAuthor = thisBookAuthor;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    /**
     * The code comes from the key userLock. Only 1 counts as banned.
     */
    public boolean isBanned() {
        return isBanned == 1;
    }

    public void setBanned(int banned) {
        isBanned = banned;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * Returns true when the stored pub code is 0. For example, pub 1 gives false and pub 0 gives
     * true.
     */
    public boolean isPrivate() {
        return isPrivate == 0;
    }

    /**
     * Stores the raw pub code, so setPrivate(0) makes isPrivate() return true.
     */
    public void setPrivate(int aPrivate) {
        isPrivate = aPrivate;
    }

    /**
     * Only the code 1 counts as agreed. A missing isAgree key leaves the field at 0, which reads
     * as false.
     */
    public boolean isAgreed() {
        return isAgreed == 1;
    }

    /**
     * Changes only the flag. agreeCount stays as it was, so callers move the count separately with
     * addAgreeCount or reduceAgreeCount.
     */
    @Override
    public void setAgreed(int agreed) {
        isAgreed = agreed;
    }

    @Override
    public long getAgreeCount() {
        return agreeCount;
    }

    /**
     * Overwrites the count outright, with no check against the agreed flag.
     */
    public void setAgreeCount(long agreeCount) {
        this.agreeCount = agreeCount;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getReplyNick() {
        return replyNick;
    }

    public void setReplyNick(String replyNick) {
        this.replyNick = replyNick;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public boolean isReplyAuthor() {
        return isReplyAuthor;
    }

    public void setReplyAuthor(boolean replyAuthor) {
        isReplyAuthor = replyAuthor;
    }

    public String getReplyAuthorId() {
        return replyAuthorId;
    }

    public void setReplyAuthorId(String replyAuthorId) {
        this.replyAuthorId = replyAuthorId;
    }

    /**
     * Only the code 1, read from the key delOriginal, counts as deleted.
     */
    public boolean isDelOriginal() {
        return isDelOriginal == 1;
    }

    public void setDelOriginal(int delOriginal) {
        isDelOriginal = delOriginal;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public void setOriginalContent(String originalContent) {
        this.originalContent = originalContent;
    }

    public String getReplyReplyNick() {
        return replyReplyNick;
    }

    public void setReplyReplyNick(String replyReplyNick) {
        this.replyReplyNick = replyReplyNick;
    }

    public String getReplyReplyId() {
        return replyReplyId;
    }

    public void setReplyReplyId(String replyReplyId) {
        this.replyReplyId = replyReplyId;
    }

    public boolean isReplyReplyAuthor() {
        return isReplyReplyAuthor;
    }

    public void setReplyReplyAuthor(boolean replyReplyAuthor) {
        isReplyReplyAuthor = replyReplyAuthor;
    }

    public String getReplyReplyAuthorId() {
        return replyReplyAuthorId;
    }

    public void setReplyReplyAuthorId(String replyReplyAuthorId) {
        this.replyReplyAuthorId = replyReplyAuthorId;
    }

    public int getParagraphOffset() {
        return paragraphOffset;
    }

    public void setParagraphOffset(int paragraphOffset) {
        this.paragraphOffset = paragraphOffset;
    }

    public String getBookChapterName() {
        return bookChapterName;
    }

    public void setBookChapterName(String bookChapterName) {
        this.bookChapterName = bookChapterName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this comment. It can be
     * null after Java deserialization or after setReplyDetailList(null).
     */
    public List<ReplyDetail> getReplyDetailList() {
        return replyDetailList;
    }

    /**
     * Replaces the reference. Passing null makes getReplyDetailList() return null.
     */
    public void setReplyDetailList(List<ReplyDetail> replyDetailList) {
        this.replyDetailList = replyDetailList;
    }

    /**
     * Increments by one, for example 5 becomes 6. The agreed flag is left untouched.
     */
    @Override
    public void addAgreeCount() {
        agreeCount++;
    }

    @Override
    public void reduceAgreeCount() {
        agreeCount--;
    }

    /**
     * Filled from the key activeLevel, separate from fansLevel.
     */
    public int getActiveLevel() {
        return activeLevel;
    }

    public void setActiveLevel(int activeLevel) {
        this.activeLevel = activeLevel;
    }

    /**
     * 回复当前评论的内容
     */
    public static class ReplyDetail implements Agreeable, Serializable {
        //当前评论id
        @SerializedName("paraCmtId")
        private String id;
        //回复者头像
        @SerializedName("userIcon")
        private String avatarUrl;
        //回复者id
        private transient long publisherId;
        //回复者id
        @SerializedName("authorId")
        private long authorId;
        //作者头像
        @SerializedName("authorIcon")
        private String authorIconUrl;
        //作者名
        @SerializedName("authorName")
        private String authorName;
        //回复者昵称
        private transient String publisherNick;
        //是否是本书作者
        @SerializedName("showAuthorTag")
        private int isThisBookAuthor;
        //是否是管理员
        private transient boolean isManager;
        //回复者粉丝等级
        @SerializedName("fansLevel")
        private int fansLevel;
        //回复者活跃等级
        @SerializedName("activeLevel")
        private int activeLevel;
        //是否被锁定
        private transient boolean isBanned;
        //发布时间
        private transient long publishTime;
        //是否已赞
        private transient int isAgreed;
        //赞的数目
        private transient long agreeCount;
        //被回复者的昵称
        private transient String replyToName;
        //被回复者id
        private transient String replyToUid;
        //被回复者是否是作者
        private transient boolean replyToIsAuthor;
        //回复内容（评论）
        private transient String replyContent;

        /**
         * Gson uses this constructor, and every transient field then stays at its default (null, 0
         * or false) because Gson skips those fields.
         */
        public ReplyDetail() {
        }

        /**
         * Sets 16 fields in the listed order. replyToUid, replyToIsAuthor and activeLevel are not
         * parameters, so they stay null, false and 0 until their setters run. isBanned is taken
         * here as a boolean, not as the outer class's int code.
         */
        public ReplyDetail(String id, String avatarUrl, long publisherId,long authorId, String authorIconUrl,String authorName,String publisherNick,
                           int isThisBookAuthor,
                           boolean isManager, int fansLevel,
                           boolean isBanned,
                           long publishTime, int isAgreed, long agreeCount, String replyToName,
                           String replyContent) {
            this.id = id;
            this.avatarUrl = avatarUrl;
            // publisherId, publisherNick, isManager, isBanned, publishTime, isAgreed, agreeCount,
            // replyToName and replyContent are transient. The values set here live only in memory
            // and are lost through Gson or Java serialization.
            this.publisherId = publisherId;
            this.authorId = authorId;
            this.authorIconUrl = authorIconUrl;
            this.authorName = authorName;
            this.publisherNick = publisherNick;
            // isThisBookAuthor is not transient. It is both set here and filled by Gson from
            // showAuthorTag.
            this.isThisBookAuthor = isThisBookAuthor;
            this.isManager = isManager;
            this.fansLevel = fansLevel;
            this.isBanned = isBanned;
            this.publishTime = publishTime;
            this.isAgreed = isAgreed;
            this.agreeCount = agreeCount;
            this.replyToName = replyToName;
            this.replyContent = replyContent;
        }


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }


        public long getPublisherId() {
            return publisherId;
        }

        public void setPublisherId(long publisherId) {
            this.publisherId = publisherId;
        }

        public long getAuthorId() {
            return authorId;
        }

        public void setAuthorId(long authorId) {
            this.authorId = authorId;
        }

        public String getAuthorIconUrl() {
            return authorIconUrl;
        }

        public void setAuthorIconUrl(String authorIconUrl) {
            this.authorIconUrl = authorIconUrl;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public String getPublisherNick() {
            return publisherNick;
        }

        public void setPublisherNick(String publisherNick) {
            this.publisherNick = publisherNick;
        }

        /**
         * True only for the code 1 from showAuthorTag.
         */
        public boolean isThisBookAuthor() {
            return isThisBookAuthor == 1;
        }

        public void setThisBookAuthor(int thisBookAuthor) {
            isThisBookAuthor = thisBookAuthor;
        }

        public boolean isManager() {
            return isManager;
        }

        public void setManager(boolean manager) {
            isManager = manager;
        }

        public int getFansLevel() {
            return fansLevel;
        }

        public void setFansLevel(int fansLevel) {
            this.fansLevel = fansLevel;
        }


        /**
         * Here the value is a plain boolean, not an int code compared with 1 as in the outer
         * class.
         */
        public boolean isBanned() {
            return isBanned;
        }

        public void setBanned(boolean banned) {
            isBanned = banned;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }

        /**
         * Only the code 1 counts as agreed. A Gson-parsed reply has 0 here because the field is
         * transient, so it reads false.
         */
        public boolean isAgreed() {
            return isAgreed == 1;
        }

        /**
         * Changes only the flag. The count is moved through addAgreeCount or reduceAgreeCount.
         */
        @Override
        public void setAgreed(int agreed) {
            isAgreed = agreed;
        }

        @Override
        public long getAgreeCount() {
            // Because the field is transient, a reply parsed by Gson reports 0 until setAgreeCount
            // or the constructor gives it a value.
            return agreeCount;
        }

        public void setAgreeCount(long agreeCount) {
            this.agreeCount = agreeCount;
        }

        public String getReplyToName() {
            return replyToName;
        }

        public void setReplyToName(String replyToName) {
            this.replyToName = replyToName;
        }

        /**
         * No constructor sets this value, so it is null unless setReplyToUid was called.
         */
        public String getReplyToUid() {
            return replyToUid;
        }

        public void setReplyToUid(String replyToUid) {
            this.replyToUid = replyToUid;
        }

        /**
         * No constructor sets this value, so it is false unless setReplyToIsAuthor was called.
         */
        public boolean isReplyToIsAuthor() {
            return replyToIsAuthor;
        }

        public void setReplyToIsAuthor(boolean replyToIsAuthor) {
            this.replyToIsAuthor = replyToIsAuthor;
        }

        /**
         * Transient, so a reply parsed by Gson returns null here until a setter or the constructor
         * fills it.
         */
        public String getReplyContent() {
            return replyContent;
        }

        public void setReplyContent(String replyContent) {
            this.replyContent = replyContent;
        }

        /**
         * Increments by one, for example 0 becomes 1. The agreed flag is untouched.
         */
        @Override
        public void addAgreeCount() {
            agreeCount++;
        }

        /**
         * Decrements by one with no floor. From 0 it gives -1.
         */
        @Override
        public void reduceAgreeCount() {
            agreeCount--;
        }

        /**
         * Filled by Gson from the key activeLevel. No constructor argument sets it.
         */
        public int getActiveLevel() {
            return activeLevel;
        }

        public void setActiveLevel(int activeLevel) {
            this.activeLevel = activeLevel;
        }
    }
}
