package com.qq.reader.view.adv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.rookie.model.RookieGift;

/** Builds the channel gift's popup: its picture (a tap follows its link), or its video page. */
public class ChannelPopupFactory {
    public static AdvDialog create(Activity activity, final RookieGift gift, boolean isVideo) {
        if (gift == null || activity == null) {
            return null;
        }
        return new ChannelPopup(activity, gift, isVideo);
    }

    private static class ChannelPopup extends AdvDialog {
        private final RookieGift gift;
        private AdvCallback callback;

        ChannelPopup(Activity activity, RookieGift gift, boolean isVideo) {
            super(activity, isVideo ? 2 : 1, Gravity.CENTER);
            this.gift = gift;
        }

        @Override
        public void init(AdvCallback callback, Handler handler) {
            if (advType == 1) {
                ImageLoader.getInstance(activity).displayImage(gift.getImageUrl(), advImage);
                advImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(gift.getQurl())) {
                            try {
                                URLCenter.excuteURL(activity, gift.getQurl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dismiss();
                    }
                });
                callback.onShow();
            } else {
                this.callback = callback;
                webView.loadPage(gift.getQurl());
            }
        }

        @Override
        protected void onPageLoaded(WebView view, String url) {
            if (callback != null) {
                callback.onShow();
                callback = null;
            }
        }

        @Override
        protected void onPageStarted2(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void show() {
            super.show();
            PopupQueueManager.getInstance().setState(PopupQueueManager.STATE_SHOWING);
        }
    }
}
