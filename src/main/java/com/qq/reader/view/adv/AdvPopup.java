/*
 * Maps the ad item onto WebPopup: ad type 1 becomes the picture popup, and any other ad type
 * becomes the page popup. The resource address serves as both picture and page. Showing records
 * the item's show time and the current time under "ADV_SHOW_DATE".
 */
package com.qq.reader.view.adv;

import android.app.Activity;
import android.os.Handler;

import com.qq.reader.ReaderApplication;
import com.qq.reader.cservice.adv.AdvItem;

/**
 * An ad of the popup queue: a picture (ad type 1) or a web page, its resource from the ad item;
 * a tap on the picture follows the ad's link. Shown once its page has loaded (a picture at once).
 */
public class AdvPopup extends WebPopup {
    private final AdvItem item;

    public AdvPopup(Activity activity, AdvItem item) {
        super(activity, item.getAdvType() == 1 ? 1 : 0);
        this.item = item;
    }

    @Override
    public void init(AdvCallback callback, Handler handler) {
        showPictureOrPage(callback, item.getResourceUrl(), item.getJumpUrl(), item.getResourceUrl());
    }

    @Override
    public void show() {
        super.show();
        item.saveShowTime(ReaderApplication.getApplicationImp());
        // Recorded only in show, after super.show has marked the popup queue busy.
        AdvItem.saveCurrentTime(ReaderApplication.getApplicationImp(), "ADV_SHOW_DATE");
    }
}
