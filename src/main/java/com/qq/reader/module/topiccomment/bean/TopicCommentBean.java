/*
 * An immutable pair of a topic's display name and numeric id, used by the tag row and when
 * building a placeholder post.
 */
package com.qq.reader.module.topiccomment.bean;

/** A topic ("#name#") a comment belongs to: its name and id. */
public class TopicCommentBean {
    private final String aggTopicName;
    private final long id;

    public TopicCommentBean(String aggTopicName, long id) {
        this.aggTopicName = aggTopicName;
        this.id = id;
    }

    public String getAggTopicName() {
        return aggTopicName;
    }

    public long getId() {
        return id;
    }
}
