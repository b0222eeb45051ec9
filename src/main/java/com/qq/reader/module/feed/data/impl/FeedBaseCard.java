/*
 * Base for feed cards. It adds a title, a qurl and a flag for whole-card taps on top of BaseCard,
 * and forwards the page and type string to it.
 */
package com.qq.reader.module.feed.data.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

/**
 * A card of the feed: a title and the qurl its header or "more" link opens.
 */
public abstract class FeedBaseCard extends BaseCard {
    protected String mTitle;
    protected String mQURL;
    /** Whether a tap on the card as a whole is the card's; cards with their own tappable parts clear it. */
    protected boolean isClickEnable = true;

    public FeedBaseCard(NativePage page, String type) {
        super(page, type);
    }
}
