/*
 * Shows one topic from the parsed list at a time. mShown picks it by modulo. A tap on the cover
 * opens the topic's qurl. A tap elsewhere on the card moves mShown on and re-runs attachView,
 * which rebinds the picture and title and reports the new topic's exposure.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics one at a time (a paged strip): the topic's picture and title; a tap on the picture opens
 * the topic, a tap beside it shows the next one.
 */
public class TopicViewPage3DCard extends SecondPageBaseCard {
    private final List<JSONObject> mTopics = new ArrayList<>();
    /**
     * Counts taps and only grows. The modulo below keeps it within the list.
     */
    private int mShown;

    public TopicViewPage3DCard(NativePage page, String cardRootName) {
        super(page, cardRootName);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_topic_page_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);
        // Cleared first, so parsing again replaces the topics instead of appending to them.
        mTopics.clear();
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject topic = list.optJSONObject(i);
            if (topic != null) {
                mTopics.add(topic);
            }
        }
        // An empty list returns false. attachView's modulo needs at least one topic.
        return !mTopics.isEmpty();
    }

    @Override
    public void attachView() {
        statColumnExposure();
        setTitleView();
        // Example: with 3 topics and mShown 4, 4 % 3 gives topic index 1.
        final JSONObject topic = mTopics.get(mShown % mTopics.size());
        final int position = mShown % mTopics.size();
        ImageView cover = ViewUtils.findView(getRootView(), R.id.topic_cover);
        TextView title = ViewUtils.findView(getRootView(), R.id.topic_title);
        title.setText(topic.optString("title"));
        setImage(cover, topic.optString("imageUrl"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statItemClick("topicid", topic.optString("id"), position);
                if (getEvnetListener() != null) {
                    // Opens the topic's own "qurl". A missing one reaches URLCenter as "".
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), topic.optString("qurl"));
                }
            }
        });
        // Each tap calls attachView again, so the column exposure and the item exposure are both
        // reported again for the new topic.
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShown++;
                attachView();
            }
        });
        statItemExposure("topicid", topic.optString("id"), position);
    }
}
