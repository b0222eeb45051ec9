/*
 * Renders a horizontally scrolling strip of up to five topic tiles under a title bar, built from
 * feed JSON. parseData fills title, intro and the mTopics list, and attachView later binds each
 * topic to one of the fixed tile slots in the layout. Each bound tile carries its TopicItem and
 * position as view tags. onClick reads those tags back, opens the topic's qurl and commits an
 * "event_feed_click" statistic built by getStatString from the same mTopics entry.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.bean.ScrollLocation;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.widget.ItemHorizontalScrollView;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedMultiTopicCard extends FeedBaseCard implements View.OnClickListener {
    private final String JSON_CARD_NAME = "title";
    private final String JSON_CARD_INTRO = "intro";
    private final String JSON_TOPIC_LIST = "data";
    private final String JSON_TOPIC_TITLE = "showTitle";
    private final String JSON_TOPIC_COVER = "img0";
    private final String JSON_TOPIC_QURL = "qurl";
    /**
     * Item identifier and algorithm info are read from the top level of each data element, while
     * display fields come from its nested ext_info object.
     */
    private final String JSON_TOPIC_ID = "item_id";

    private final String JSON_TOPIC_EXT_INFO = "ext_info";
    private final String JSON_TOPIC_EXT_INFO_ID = "info_id";
    private final String JSON_TOPIC_ALG_INFO = "alg_info";


    private String title;
    private String intro;

    private ArrayList<View> views = new ArrayList();
    /**
     * Five fixed slot ids in the layout, so at most five topics are ever shown.
     */
    private int[] topicItemIds = {R.id.topic_item0, R.id.topic_item1, R.id.topic_item2, R.id.topic_item3, R.id.topic_item4};

    private class TopicItem {
        String title;
        String coverUrl;
        String qurl;
        String itemId;
        String infoId;
        String algInfo;
    }

    private List<TopicItem> mTopics = new ArrayList<>();

    //横向滑动位置
    ScrollLocation location = new ScrollLocation();

    public FeedMultiTopicCard(NativePage statEntity, String evnetId) {
        super(statEntity, evnetId);
        // Card-level clicks are turned off; taps are handled per tile through onClick.
        isClickEnable = false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_multi_topic_layout;
    }


    @Override
    public void attachView() {
        //title
        FeedTitleView titleView = (FeedTitleView) ViewUtils.findView(getRootView(), R.id.title);
        titleView.setTitle(title, intro);

        ViewGroup containerView = (ViewGroup) ViewUtils.findView(getRootView(), R.id.ll_container);
        ItemHorizontalScrollView mScrollView = (ItemHorizontalScrollView) ViewUtils.findView(getRootView(), R.id.hor_multi_srollview);
        // The same ScrollLocation instance is handed over on every bind before scrolling to it, so
        // the strip can come back to its stored horizontal offset when the card is rebound.
        mScrollView.setLocation(location);
        mScrollView.scrollToLocation();
        // Cleared so the list holds only the tiles bound in this pass.
        if (views.size() > 0) {
            views.clear();
        }
        //item
        for (int i = 0; i < mTopics.size() && i < topicItemIds.length; i++) {
            ViewGroup topicItem = (ViewGroup) ViewUtils.findView(containerView, topicItemIds[i]);
            views.add(topicItem);
            ImageView topicImage = (ImageView) ViewUtils.findView(topicItem, R.id.topic_img);
            TextView topicName = (TextView) ViewUtils.findView(topicItem, R.id.topic_name);

            TopicItem topic = mTopics.get(i);
            if (topic != null) {
                topicItem.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(topic.coverUrl, topicImage, ImageOptions.getInstance().getCoverOptions());

                topicName.setText(topic.title);
                //tag,onClick
                topicItem.setTag(R.string.obj_tag, topic);
                topicItem.setTag(R.string.index_tag, i);
                topicItem.setOnClickListener(this);
            }
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject != null) {
            try {
                title = jsonObject.optString(JSON_CARD_NAME);
                intro = jsonObject.optString(JSON_CARD_INTRO);
                // mTopics is cleared only when the array is non-empty, so an empty or missing
                // array keeps the previously parsed topics and still returns true.
                JSONArray data = jsonObject.optJSONArray(JSON_TOPIC_LIST);
                if (data != null && data.length() > 0) {
                    mTopics.clear();
                    for (int i = 0; i < data.length(); i++) {
                        TopicItem topic = new TopicItem();
                        JSONObject j = data.optJSONObject(i);
                        if (j != null) {
                            topic.itemId = j.optString(JSON_TOPIC_ID);
                            topic.algInfo = j.optString(JSON_TOPIC_ALG_INFO);
                            JSONObject extInfo = j.optJSONObject(JSON_TOPIC_EXT_INFO);
                            // Elements without ext_info are skipped entirely, so later topics
                            // shift down one position in mTopics and in the tile slots.
                            if (extInfo != null) {
                                topic.title = extInfo.optString(JSON_TOPIC_TITLE);
                                topic.coverUrl = extInfo.optString(JSON_TOPIC_COVER);
                                topic.qurl = extInfo.optString(JSON_TOPIC_QURL);
                                topic.infoId = extInfo.optString(JSON_TOPIC_EXT_INFO_ID);
                                mTopics.add(topic);
                            }
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        Object obj = v.getTag(R.string.obj_tag);
        // A missing or non-Integer index tag falls back to 0, so the statistic would then describe
        // the first topic.
        final Integer index = (v.getTag(R.string.index_tag) instanceof Integer) ? (((Integer) v.getTag(R.string.index_tag))) : 0;
        if (obj != null && obj instanceof TopicItem && ((TopicItem) obj).qurl != null) {
            try {
                String qurl = ((TopicItem) obj).qurl;
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
                Map<String, String> dataMap = new HashMap<>();
                // The statistic value is built from the clicked topic's stored fields, not from
                // the view.
                dataMap.put("event_feed_click", getStatString(index));
                StatisticsManager.getInstance().commit("event_feed_click", dataMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Joins itemId, algInfo, index and infoId with "|"; for itemId "7", algInfo "a", index 2 and
     * empty infoId the result is "7|a|2|".
     */
    private String getStatString(int index) {
        StringBuilder sb = new StringBuilder();
        sb.append(mTopics.get(index).itemId)
                .append("|")
                .append(mTopics.get(index).algInfo)
                .append("|")
                .append(index);
        String infoId = mTopics.get(index).infoId;
        infoId = TextUtils.isEmpty(infoId) ? "" : infoId;
        sb.append("|").append(infoId);
        return sb.toString();
    }
}
