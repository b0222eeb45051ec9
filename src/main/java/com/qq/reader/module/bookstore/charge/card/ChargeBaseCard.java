/*
 * Gives the charge-page cards a shared base type; it passes the page and type through to BaseCard
 * and adds nothing else.
 */
package com.qq.reader.module.bookstore.charge.card;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

/**
 * A card of the charge (VIP purchase) page.
 */
public abstract class ChargeBaseCard extends BaseCard {

    public ChargeBaseCard(NativePage page, String type) {
        super(page, type);
    }
}
