/*
 * Holds the end-page advert for a book; the field is transient, so a serialized copy reads back
 * with the advert null.
 */
package com.qq.reader.readengine.model;

import com.qq.reader.cservice.adv.AdvItem;

/** What the store shows after a book's last page: the end-page advert, if any. */
public class BookTailInfo implements java.io.Serializable {
    private transient AdvItem endPageAdv;

    public AdvItem getEndPageAdv() {
        return endPageAdv;
    }
}
