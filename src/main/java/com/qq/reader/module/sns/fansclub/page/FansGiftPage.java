/*
 * Loads one gift's detail by bid and giftId, keeps the parsed gift for the submit bar, and adds a
 * single detail card built from the same JSON.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.item.GiftActivityItem;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.cards.FansGiftDetailInfoCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansGiftDetail;

import org.json.JSONObject;

/**
 * One fans-club gift ("giftId" of the club of book "bid") with the user's state of it: the detail
 * card previews it, and the screen's submit bar exchanges or uses {@link #giftItem}.
 */
public class FansGiftPage extends NativePageBase {
    /** The gift the page shows; null until it has loaded. */
    public GiftActivityItem giftItem;

    public FansGiftPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // A missing bid or giftId is sent as an empty parameter rather than failing.
        return new BookClubJump(bundle).buildUrl(null, "fans/gift/detail?bid=" + bundle.getString("bid", "")
                + "&giftId=" + bundle.getString("giftId", ""));
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansGiftDetail.class;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONObject gift = json.optJSONObject("gift");
        // A reply without gift clears giftItem, so a reload that loses the gift leaves nothing
        // stale to exchange.
        if (gift == null) {
            giftItem = null;
            return;
        }
        // giftItem is set even when the card below rejects the data, so the bar may have a gift
        // with no card shown.
        giftItem = new GiftActivityItem();
        giftItem.parseData(gift);
        FansGiftDetailInfoCard card = new FansGiftDetailInfoCard(this, "giftdetail");
        card.setEventListener(getEventListener());
        if (card.fillData(gift)) {
            cardList.add(card);
            cardMap.put(card.getCardId(), card);
        }
    }

    @Override
    public void copyFrom(com.qq.reader.module.bookstore.qnative.page.NativePage other) {
        super.copyFrom(other);
        // Carries the gift over with the rest of a copied page; copying a page onto itself is
        // skipped.
        if (other instanceof FansGiftPage && other != this) {
            giftItem = ((FansGiftPage) other).giftItem;
        }
    }
}
