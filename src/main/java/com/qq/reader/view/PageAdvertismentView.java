/*
 * Shows an AdvItem's picture and, on tap, hands its jump URL to URLCenter with the stored
 * activity. setAdv loads the image through the shared ImageLoader, and setListener must have
 * supplied an activity before taps do anything.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.cservice.adv.AdvItem;

/**
 * The ad strip on the reading page: it shows the ad's picture; a tap opens the ad's link from
 * the activity it was given.
 */
public class PageAdvertismentView extends ImageView {
    private Activity activity;
    private AdvItem adv;

    public PageAdvertismentView(Context context) {
        super(context);
        init();
    }

    public PageAdvertismentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing without an activity, an ad and a non-empty jump URL.
                if (activity != null && adv != null && !TextUtils.isEmpty(adv.getJumpUrl())) {
                    URLCenter.excuteURL(activity, adv.getJumpUrl());
                }
            }
        });
    }

    /** The activity that opens an ad's link. */
    public void setListener(Activity activity) {
        this.activity = activity;
    }

    public void setAdv(AdvItem adv) {
        this.adv = adv;
        // With a null ad or an empty resource URL the view keeps whatever image it already shows,
        // while taps use the new ad.
        if (adv != null && !TextUtils.isEmpty(adv.getResourceUrl())) {
            ImageLoader.getInstance(getContext()).displayImage(adv.getResourceUrl(), this);
        }
    }
}
