/*
 * Loads the configured address as a page popup (type 2), with no picture or link. Once shown, it
 * empties the stored popup address; loading alone does not.
 */
package com.qq.reader.view.adv;

import android.app.Activity;
import android.os.Handler;

import com.qq.reader.appconfig.AppConfig;

/**
 * The popup the app's config names (its page address and extra): a web page, shown once loaded;
 * once shown it is not shown again until the config names another.
 */
public class AppConfigPopup extends WebPopup {
    private final String url;
    private final String extra;

    public AppConfigPopup(Activity activity, String url, String extra) {
        super(activity, 2);
        this.url = url;
        this.extra = extra;
    }

    @Override
    public void init(AdvCallback callback, Handler handler) {
        showPictureOrPage(callback, null, null, url);
    }

    @Override
    public void show() {
        super.show();
        // Cleared after the popup has shown, not when it is built or loaded.
        AppConfig.BizKeys.setPopupUrl("");
    }
}
