/*
 * Reads the ad entries into two-element arrays, index 0 holding the title and index 1 the qurl,
 * and at bind time rebuilds one TextView per ad inside a container. A tap forwards that ad's qurl
 * in a bundle to the host activity's doFunction, but only when the host is a
 * NativeBookStoreTwoLevelActivity.
 */
package com.qq.reader.module.booklist.square.card;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The square's head: the server's ads ("ads": [{title, qurl}]); a tap hands the ad's qurl to the
 * screen ("key_qurl").
 */
public class BookListSquareHeadCard extends BaseCard {
    private final List<String[]> mAds = new ArrayList<>();

    public BookListSquareHeadCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.booklist_square_head_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Cleared first so a second parse replaces the ads rather than appending duplicates.
        mAds.clear();
        JSONArray ads = json.optJSONArray("ads");
        // A missing "ads" array leaves the list empty and the card invalid. Entries that are not
        // objects are skipped, so an array holding one object and one number yields one ad.
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.optJSONObject(i);
            if (ad != null) {
                mAds.add(new String[]{ad.optString("title"), ad.optString("qurl")});
            }
        }
        return !mAds.isEmpty();
    }

    @Override
    public void attachView() {
        LinearLayout container = (LinearLayout) getRootView().findViewById(R.id.booklist_square_head_ads);
        // Old views are removed first so rebinding does not stack another copy of every ad.
        container.removeAllViews();
        for (final String[] ad : mAds) {
            TextView view = new TextView(container.getContext());
            view.setText(ad[0]);
            // These paddings are raw pixels, not dip.
            view.setPadding(24, 16, 24, 16);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, or with any other kind of host activity, the tap is
                    // ignored.
                    android.app.Activity activity = getEvnetListener() == null ? null
                            : getEvnetListener().getFromActivity();
                    if (activity instanceof NativeBookStoreTwoLevelActivity) {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_qurl", ad[1]);
                        ((NativeBookStoreTwoLevelActivity) activity).doFunction(bundle);
                    }
                }
            });
            container.addView(view);
        }
    }
}
