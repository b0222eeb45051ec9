/*
 * Holds one public note idea as Gson fills it: the fields are private and have no JSON parsing of
 * their own, so the field names must match the server's keys. Getters feed the note list; only the
 * two text fields have setters, so code that prepares the text for display can replace it after
 * parsing. Each user link comes with an optional alt link and a has-check.
 */
package com.qq.reader.module.bookstore.qnative.model;

/**
 * One idea (a note made public) in a note list, read with Gson: who wrote it, when, on which
 * chapter, its text (replyContent), the book text it is about (originalContent), the user it
 * answers or quotes, and its reply and like counts.
 */
public class NoteIdea {
    private String id;
    private String avatarUrl;
    private String authorName;
    private boolean isPrivate;
    private boolean isAuthor;
    private String chapterName;
    private String createTime;
    private String replyContent;
    private String originalContent;
    /**
     * Defaults to true; because the class has a no-arg constructor, Gson runs this initializer,
     * and an absent key keeps the value true.
     */
    private boolean originalPlainText = true;
    private String replyUserName;
    /**
     * For each named user there is a link and an alternative link; the has-methods tell whether
     * the alternative is present.
     */
    private String replyUserLink;
    private String replyUserAltLink;
    private String originUserName;
    private String originUserLink;
    private String originUserAltLink;
    /**
     * Absent counts stay 0.
     */
    private long replyCount;
    private long likeCount;

    public String getId() {
        return id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /** Whether the idea's writer is the book's author. */
    public boolean isAuthor() {
        return isAuthor;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReplyContent() {
        return replyContent;
    }

    /**
     * The reply text can be replaced after parsing.
     */
    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    /**
     * The original text can be replaced after parsing.
     */
    public void setOriginalContent(String originalContent) {
        this.originalContent = originalContent;
    }

    /** Whether the original text is shown as it is (no user links in it). */
    public boolean isOriginalPlainText() {
        return originalPlainText;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getReplyUserLink() {
        return replyUserLink;
    }

    public String getReplyUserAltLink() {
        return replyUserAltLink;
    }

    /**
     * Both null and "" count as no alternative link.
     */
    public boolean hasReplyUserAltLink() {
        return replyUserAltLink != null && !replyUserAltLink.isEmpty();
    }

    public String getOriginUserName() {
        return originUserName;
    }

    public String getOriginUserLink() {
        return originUserLink;
    }

    public String getOriginUserAltLink() {
        return originUserAltLink;
    }

    /**
     * Both null and "" count as no alternative link.
     */
    public boolean hasOriginUserAltLink() {
        return originUserAltLink != null && !originUserAltLink.isEmpty();
    }

    public long getReplyCount() {
        return replyCount;
    }

    public long getLikeCount() {
        return likeCount;
    }
}
