package com.qq.reader.view.adv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.WebView;

import com.qq.reader.appconfig.AppConfig;

/**
 * The popup the app's config names (its page address and extra): a web page, shown once loaded;
 * once shown it is not shown again until the config names another.
 */
public class AppConfigPopup extends AdvDialog {
    private final String url;
    private final String extra;
    private AdvCallback callback;

    public AppConfigPopup(Activity activity, String url, String extra) {
        super(activity, 2, Gravity.CENTER);
        this.url = url;
        this.extra = extra;
    }

    @Override
    public void init(AdvCallback callback, Handler handler) {
        this.callback = callback;
        webView.loadPage(url);
    }

    @Override
    protected void onPageLoaded(WebView view, String loaded) {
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
        AppConfig.BizKeys.setPopupUrl("");
        PopupQueueManager.getInstance().setState(PopupQueueManager.STATE_SHOWING);
    }
}
