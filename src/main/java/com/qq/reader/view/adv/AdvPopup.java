package com.qq.reader.view.adv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.cservice.adv.AdvItem;

/**
 * An ad of the popup queue: a picture (ad type 1) or a web page, its resource from the ad item;
 * a tap on the picture follows the ad's link. Shown once its page has loaded (a picture at once).
 */
public class AdvPopup extends AdvDialog {
    private final AdvItem item;
    private AdvCallback callback;

    public AdvPopup(Activity activity, AdvItem item) {
        super(activity, item.getAdvType() == 1 ? 1 : 0, Gravity.CENTER);
        this.item = item;
    }

    @Override
    public void init(AdvCallback callback, Handler handler) {
        this.callback = callback;
        if (advType == 1) {
            ImageLoader.getInstance(activity).displayImage(item.getResourceUrl(), advImage);
            advImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.getJumpUrl())) {
                        try {
                            URLCenter.excuteURL(activity, item.getJumpUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dismiss();
                }
            });
            callback.onShow();
        } else {
            webView.loadPage(item.getResourceUrl());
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
        item.saveShowTime(ReaderApplication.getApplicationImp());
        AdvItem.saveCurrentTime(ReaderApplication.getApplicationImp(), "ADV_SHOW_DATE");
        PopupQueueManager.getInstance().setState(PopupQueueManager.STATE_SHOWING);
    }
}
