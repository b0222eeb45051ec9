/*
 * A plain holder for one new-user gift, filled through setters. RookiePresenter treats id and
 * position together as its identity, matches positions such as "p1" by string, and opens qurl when
 * the gift is shown.
 */
package com.qq.reader.module.rookie.model;

/** A new user's gift: where it is offered (position "p1" channel, ...), its picture and link. */
public class RookieGift {
    private String id;
    private String position;
    private String imageUrl;
    private String qurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getQurl() {
        return qurl;
    }

    public void setQurl(String qurl) {
        this.qurl = qurl;
    }
}
