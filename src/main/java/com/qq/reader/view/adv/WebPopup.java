/*
 * Gives the popup subclasses one entry, showPictureOrPage, which branches on the advType set from
 * the constructor. A picture loads through ImageLoader and reports itself ready at once. A page
 * keeps the callback until onPageLoaded, which reports it once. show marks the PopupQueueManager
 * as showing, so every subclass shares that state change.
 */
package com.qq.reader.view.adv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.qurl.URLCenter;

/**
 * A popup of the popup queue: a picture (type 1; a tap follows its link) shown at once, or a web
 * page shown once it has loaded. Shown, it marks the queue busy.
 */
abstract class WebPopup extends AdvDialog {
    /**
     * Held only while a page is loading, and null once the page has been reported, so later load
     * events do nothing.
     */
    private AdvCallback callback;

    WebPopup(Activity activity, int type) {
        super(activity, type, Gravity.CENTER);
    }

    /** Shows the picture (a tap opens link), or loads the page and tells callback once it has loaded. */
    protected void showPictureOrPage(AdvCallback callback, String picture, final String link, String page) {
        if (advType == 1) {
            ImageLoader.getInstance(activity).displayImage(picture, advImage);
            advImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or null link makes a tap only close the popup. A failing link is
                    // printed, and the popup still closes.
                    if (!TextUtils.isEmpty(link)) {
                        try {
                            URLCenter.excuteURL(activity, link);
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
            webView.loadPage(page);
        }
    }

    @Override
    protected void onPageLoaded(WebView view, String url) {
        if (callback != null) {
            callback.onShow();
            // Cleared so that redirects or reloads that finish loading again do not report the
            // popup twice.
            callback = null;
        }
    }

    @Override
    protected void onPageStarted2(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void show() {
        super.show();
        // Set after the dialog is on screen, for every subclass.
        PopupQueueManager.getInstance().setState(PopupQueueManager.STATE_SHOWING);
    }
}
