/*
 * Shows a single comic topic as a card with a cover image, a title and an intro, and opens the
 * topic's action URL when tapped. parseData builds a ComicTopicItem from the card's JSON, and
 * attachView later reads that item to fill the views, so parseData must have returned true before
 * the view is attached. The tap handler reuses the same item to run the URL and then report a
 * click statistic carrying the topic id.
 */
package com.qq.reader.module.comic.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ComicTopicLongImageCard extends SecondPageBaseCard {
    /**
     * Set only by parseData; attachView and the click listener read it without a null check, so
     * they depend on a successful parse first.
     */
    ComicTopicItem comicTopicItem;

    public ComicTopicLongImageCard(NativePage page, String str) {
        super(page, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_single_image_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // A null payload rejects the card instead of building an item with empty fields.
        if (jSONObject == null) {
            return false;
        }
        this.comicTopicItem = new ComicTopicItem();
        this.comicTopicItem.parseData(jSONObject);
        return true;
    }

    @Override
    public void attachView() {
        ImageView imageView = (ImageView) ViewUtils.findView(getRootView(), R.id.topic_cover);
        TextView textView = (TextView) ViewUtils.findView(getRootView(), R.id.topic_title);
        TextView textView2 = (TextView) ViewUtils.findView(getRootView(), R.id.topic_intro);
        // Empty text hides the view (GONE) so it leaves no blank gap; text makes it VISIBLE
        // again for recycled views.
        if (!TextUtils.isEmpty(this.comicTopicItem.title)) {
            textView.setText(this.comicTopicItem.title);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.comicTopicItem.intro)) {
            textView2.setText(this.comicTopicItem.intro);
            textView2.setVisibility(View.VISIBLE);
        } else {
            textView2.setVisibility(View.GONE);
        }
        // The URL is the empty string when the JSON has no imageUrl key, because optString returns
        // an empty string for a missing key; loading uses the shared loader's default options.
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(this.comicTopicItem.imageUrl, imageView, ImageOptions.getInstance().getDefaultOptions());
        ViewUtils.findView(getRootView(), R.id.topic_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without an event listener there is no activity to run the URL from, so the tap
                // does nothing and no statistic is sent.
                if (ComicTopicLongImageCard.this.getEvnetListener() != null) {
                    try {
                        URLCenter.excuteURL(ComicTopicLongImageCard.this.getEvnetListener().getFromActivity(), ComicTopicLongImageCard.this.comicTopicItem.actionUrl);
                        Map<String, String> hashMap = new HashMap<>();
                        hashMap.put("id", ComicTopicLongImageCard.this.comicTopicItem.id);
                        // The statistic is sent only after excuteURL returns normally; an
                        // exception from either call skips the rest and is only printed.
                        RDM.stat("event_z466", hashMap, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Holds the topic fields read from JSON; since optString yields an empty string for a missing
     * key, no field is null after parseData.
     */
    private class ComicTopicItem extends BaseItem {
        public String id;
        public String actionUrl;
        public String title;
        public String intro;
        private String imageUrl;

        @Override
        public void parseData(JSONObject jSONObject) {
            this.imageUrl = jSONObject.optString("imageUrl");
            this.id = jSONObject.optString("id");
            this.actionUrl = jSONObject.optString("actionUrl");
            this.title = jSONObject.optString("title");
            // The intro text is read from the JSON key descr, not intro.
            this.intro = jSONObject.optString("descr");
        }
    }
}
