/*
 * Notice-bar data read from JSON. getNoticeList never returns null: when no list was sent it
 * returns a new empty list, so anything added to that list is not kept.
 */
package com.qq.reader.module.sns.bookcomment.model;

import java.util.ArrayList;
import java.util.List;

/** The comment square's notice bar (read with Gson): its title, icon and notices. */
public class NoticeEntity {
    private String title;
    private String iconUrl;
    private List<NoticeItem> noticeList;

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<NoticeItem> getNoticeList() {
        return noticeList == null ? new ArrayList<NoticeItem>() : noticeList;
    }
}
