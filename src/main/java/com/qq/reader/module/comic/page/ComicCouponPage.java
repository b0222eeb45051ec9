/*
 * Builds the comic coupon screen from one server answer. parseData creates the six cards in a
 * fixed order and hands each its own section of the JSON; only cards whose fillData accepts their
 * section join the page, so missing sections simply leave no card. Each kept card gets the page's
 * event listener and is stored both in order and by card id.
 */
package com.qq.reader.module.comic.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.comic.card.ComicCouponBoutiqueCard;
import com.qq.reader.module.comic.card.ComicCouponCard;
import com.qq.reader.module.comic.card.ComicCouponEntranceCard;
import com.qq.reader.module.comic.card.ComicCouponGoodBookCard;
import com.qq.reader.module.comic.card.ComicCouponHeaderCard;
import com.qq.reader.module.comic.fragment.NativeFragmentOfComicCoupon;

import org.json.JSONObject;

/**
 * "My comic coupons" (NativeFragmentOfComicCoupon): the header, then one card per section of the
 * server's answer that has data: "rookie" and "daily" packages, the "entrance" ad (adList), a
 * "goodBook" to read and the "boutique" packages (each section with giftType and packageList).
 */
public class ComicCouponPage extends NativePageBase {
    public static final String PAGE_NAME = "pn_comic_coupon";

    public ComicCouponPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // The first argument passed is null, and the path ends in "?" so further query parameters
        // can follow.
        return new BookClubJump(bundle).buildUrl(null, "comic/coupon/list?");
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfComicCoupon.class;
    }

    /**
     * The order of the add calls is the order cards appear in; a missing section gives
     * optJSONObject null, which that card's fillData receives.
     */
    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        add(new ComicCouponHeaderCard(this, "header"), json.optJSONObject("header"));
        add(new ComicCouponCard(this, "rookie", ComicCouponCard.TYPE_ROOKIE), json.optJSONObject("rookie"));
        add(new ComicCouponCard(this, "daily", ComicCouponCard.TYPE_DAILY), json.optJSONObject("daily"));
        add(new ComicCouponEntranceCard(this, "entrance"), json.optJSONObject("entrance"));
        add(new ComicCouponGoodBookCard(this, "goodBook"), json.optJSONObject("goodBook"));
        add(new ComicCouponBoutiqueCard(this, "boutique"), json.optJSONObject("boutique"));
    }

    /**
     * A card joins the page only when fillData returns true; the listener is set only after
     * filling succeeds, and the map key is the card's own id, so two cards with the same id keep
     * only the later one in the map.
     */
    private void add(BaseCard card, JSONObject json) {
        if (card.fillData(json)) {
            card.setEventListener(getEventListener());
            cardList.add(card);
            cardMap.put(card.getCardId(), card);
        }
    }
}
