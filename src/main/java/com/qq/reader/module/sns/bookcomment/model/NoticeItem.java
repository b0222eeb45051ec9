/*
 * One parsed notice. prefix and suffix come back as empty strings when missing, so they can be
 * joined into display text directly, while the avatar and link may be null.
 */
package com.qq.reader.module.sns.bookcomment.model;

/**
 * One notice of the comment square's rolling notice bar (read with Gson): who (avatar), the text
 * before and after the highlighted part, and the link a tap opens.
 */
public class NoticeItem {
    private String avatarUrl;
    private String prefix;
    private String suffix;
    private String qurl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPrefix() {
        return prefix == null ? "" : prefix;
    }

    public String getSuffix() {
        return suffix == null ? "" : suffix;
    }

    public String getQurl() {
        return qurl;
    }
}
