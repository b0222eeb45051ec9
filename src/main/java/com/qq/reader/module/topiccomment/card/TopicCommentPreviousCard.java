/*
 * Shows up to three past discussion topics from the "data" array in a reused row container, plus a
 * "view all" action when there are more than three. parseData stores the array in mTopicArray and
 * decides whether the card appears, so it must run before attachView reads that field. attachView
 * sets the header texts, then calls attachPreviousTopic, which reuses or inflates one row per
 * topic and hides leftover rows. fillDataWithJson binds each row's title, intro, counts, cover and
 * click-through. The card's display and each click record an RDM stat event.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.topiccomment.text.TopicTextHelper;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCommentPreviousCard extends BaseCommentCard {

    /**
     * Holds the array from the last parseData; it is null when "data" was missing or not an array.
     */
    private JSONArray mTopicArray;

    public TopicCommentPreviousCard(NativePage nativePage, String str, int bookId) {
        super(nativePage, str, bookId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_pre_layout;
    }

    @Override
    public void attachView() {
        if (getRootView() != null) {
            Resources resources = ReaderApplication.getApplicationImp().getResources();
            TextView titleText = (TextView) ViewUtils.findView(getRootView(), R.id.topic_title);
            TextView subtitle = (TextView) ViewUtils.findView(getRootView(), R.id.topic_subtitle);
            titleText.setText(R.string.comment_topic_previous_title);
            subtitle.setText(R.string.comment_topic_previous_subtitle);
            attachPreviousTopic((LinearLayout) ViewUtils.findView(getRootView(), R.id.topic_container), mTopicArray);
            CardMoreView moreAction = (CardMoreView) ViewUtils.findView(getRootView(), R.id.localstore_moreaction);
            // The "more" action is tied to the three-row cap in attachPreviousTopic: 3 topics
            // hides it, while 4 topics shows it, because only three rows fit.
            if (mTopicArray == null || mTopicArray.length() <= 3) {
                moreAction.setVisibility(View.GONE);
            } else {
                moreAction.setVisibility(View.VISIBLE);
                moreAction.setText(resources.getText(R.string.comment_topic_all));
                moreAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RDM.stat("event_C345", null, ReaderApplication.getApplicationImp());
                        // Opens the full topic list for the book held in mFromBid.
                        JumpUtil.goToAllTopics(getEvnetListener().getFromActivity(), mFromBid, null);
                    }
                });
            }
            // Logged on every attachView that has a root view, whether or not the "more" action is
            // shown.
            RDM.stat("event_C343", null, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // optJSONArray yields null for a missing or non-array "data", and an empty array also
        // returns false, so the card only appears with at least one topic.
        mTopicArray = jsonObject.optJSONArray("data");
        return mTopicArray != null && mTopicArray.length() > 0;
    }

    private void attachPreviousTopic(ViewGroup parentView, JSONArray dataArray) {
        if (dataArray == null || dataArray.length() == 0) {
            parentView.setVisibility(View.GONE);
        } else {
            parentView.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(getEvnetListener().getFromActivity());
            // Caps the rows at three, so 5 topics give 3 rows and 2 topics give 2 rows.
            int length = Math.min(dataArray.length(), 3);
            for (int i = 0; i < length; i++) {
                // Rows already in the container from an earlier bind are reused and made visible
                // again, so rebinding does not keep adding rows.
                View childView = parentView.getChildAt(i);
                if (childView == null) {
                    // The row is inflated without a parent, so addView attaches it with the
                    // container's default layout params.
                    childView = inflater.inflate(R.layout.topic_comment_previous_item_layout, null);
                    parentView.addView(childView);
                } else {
                    childView.setVisibility(View.VISIBLE);
                }
                // Only the first row gets the blue title colour; the others use the normal text
                // colour.
                fillDataWithJson(childView, dataArray.optJSONObject(i), i == 0);
            }
            // Hides rows left from an earlier bind with more topics: 3 existing rows with 2 topics
            // now hides the third.
            if (length < parentView.getChildCount()) {
                for (int i=length; i < parentView.getChildCount(); i ++) {
                    parentView.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

    }

    private void fillDataWithJson(View topicView, JSONObject topicInfo, boolean itemFirst) {
        // A row whose entry is not a JSON object keeps whatever it showed before.
        if (topicInfo != null && topicView != null) {

            Resources resources = ReaderApplication.getApplicationImp().getResources();
            ImageView cover = (ImageView) ViewUtils.findView(topicView, R.id.topic_img);
            final TextView name = (TextView) ViewUtils.findView(topicView, R.id.topic_title);
            final TextView intro = (TextView) ViewUtils.findView(topicView, R.id.topic_intro);
            TextView number = (TextView) ViewUtils.findView(topicView, R.id.topic_nums);
            TextView discuss = (TextView) ViewUtils.findView(topicView, R.id.topic_discuss);
            final String topicName = topicInfo.optString("name");
            String topicIntro = topicInfo.optString("instruction");
            String coverUrl = topicInfo.optString("showUrl");
            final String topicId = topicInfo.optString("id");
            // optInt gives 0 for a missing or non-numeric count, which is then formatted like any
            // other number.
            int fansCount = topicInfo.optInt("fans");
            int discussNum = topicInfo.optInt("discussNum");
            name.setText(TopicTextHelper.formatTopicTag(topicName));
            name.setMaxLines(2);
            name.setTextColor(itemFirst ? resources.getColor(R.color.topic_comment_name_blue_color) :
                resources.getColor(R.color.text_color_c101));
            intro.setText(topicIntro);
            // The intro gets the lines the title leaves free out of three
            name.post(new Runnable() {
                @Override
                public void run() {
                    // This is posted because the title's line count is only known after layout. A
                    // 2-line title leaves 1 intro line, and a 1-line title leaves 2.
                    int lineLimit = 3 - name.getLineCount();
                    if (lineLimit < 0) {
                        lineLimit = 1;
                    }
                    // setMaxLines is skipped when the intro already spans exactly the allowed
                    // number of lines.
                    if (intro.getLineCount() != lineLimit) {
                        intro.setMaxLines(lineLimit);
                    }
                }
            });
            number.setText(resources.getString(R.string.comment_topic_number_info, NumberFormatUtils.formatCount(fansCount)));
            discuss.setText(resources.getString(R.string.comment_topic_discuss_info, NumberFormatUtils.formatCount(discussNum)));
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(coverUrl, cover, ImageOptions.getInstance().getCoverOptions());
            topicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RDM.stat("event_C344", null, ReaderApplication.getApplicationImp());
                    // The name and id were captured when the row was bound, so each row opens its
                    // own topic.
                    JumpUtil.goToTopicDetail(getEvnetListener().getFromActivity(), topicName, topicId, 7, null);
                }
            });
        }
    }

}
