/*
 * Returns null when the gift or activity is missing, so callers must check; otherwise it builds a
 * private WebPopup over the gift.
 */
package com.qq.reader.view.adv;

import android.app.Activity;
import android.os.Handler;

import com.qq.reader.module.rookie.model.RookieGift;

/** Builds the channel gift's popup: its picture (a tap follows its link), or its video page. */
public class ChannelPopupFactory {
    public static AdvDialog create(Activity activity, final RookieGift gift, boolean isVideo) {
        if (gift == null || activity == null) {
            return null;
        }
        return new ChannelPopup(activity, gift, isVideo);
    }

    private static class ChannelPopup extends WebPopup {
        private final RookieGift gift;

        ChannelPopup(Activity activity, RookieGift gift, boolean isVideo) {
            // A video gift is page type 2, which loads its link. Any other gift is picture type 1,
            // which shows its image and opens the link on tap.
            super(activity, isVideo ? 2 : 1);
            this.gift = gift;
        }

        @Override
        public void init(AdvCallback callback, Handler handler) {
            // The link serves both as the tap target and as the page to load; the type chosen
            // above decides which one is used.
            showPictureOrPage(callback, gift.getImageUrl(), gift.getQurl(), gift.getQurl());
        }
    }
}
