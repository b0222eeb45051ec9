/*
 * Shows one topic as a long cover image with an optional title and recommendation line, and opens
 * the topic's qurl when tapped. parseData fills a TopicItem from the card JSON, and attachView
 * binds it, wires the click and reports an exposure. The stat position and column id come from
 * outside through setStatPos and setColumnId. needStat lets subclasses turn item stats off.
 * parseData must succeed before attachView, which reads topicItem without a null check.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.statinfo.ClickStatInfo;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 二级页专题单张长图card
 */
public class TopicSingleLongImageCard extends SecondPageBaseCard {

    private static final String JSON_KEY_URL = "imageUrl";
    private static final String JSON_KEY_TOPID = "topicId";

    /**
     * Set by parseData; stays null until a non-null JSON is parsed.
     */
    TopicItem topicItem;

    /**
     * Protected so that subclasses can switch off both the exposure report and the click report.
     */
    protected boolean needStat = true; // 标识是否需要上报
    /**
     * Stays 0 unless setStatPos is called.
     */
    private int statPos = 0; // 上报用的位置，由外界赋值

    private String columnId; // 外界赋值

    public TopicSingleLongImageCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    public void setStatPos(int statPos) {
        this.statPos = statPos;
    }

    public void setColumnId(String columnId){
        this.columnId = columnId;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_single_image_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject != null) {
            topicItem= new TopicItem();
            topicItem.parseData(jsonObject);
            return true;
        }
        return false;
    }

    @Override
    protected void analysisStatData(JSONObject cardJson) {
        // 用cardStat表示整个Card上报的column，每个Topic单独曝光和点击
        if(!TextUtils.isEmpty(columnId)) {
            // The column stat is built only when setColumnId supplied a non-empty id before this
            // runs; otherwise mCardStatInfo is left as it was.
            mCardStatInfo = new ClickStatInfo(columnId);
        }
    }

    @Override
    public void attachView() {
        final ImageView image = ViewUtils.findView(getRootView(), R.id.topic_cover);
        TextView topicTitle = ViewUtils.findView(getRootView(), R.id.topic_title);
        TextView topicIntro = ViewUtils.findView(getRootView(), R.id.topic_intro);
        // An empty title or intro is hidden with GONE, so the layout closes up around it.
        if (!TextUtils.isEmpty(topicItem.title)) {
            topicTitle.setText(topicItem.title);
            topicTitle.setVisibility(View.VISIBLE);
        } else {
            topicTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(topicItem.pushName)) {
            topicIntro.setText(topicItem.pushName);
            topicIntro.setVisibility(View.VISIBLE);
        } else {
            topicIntro.setVisibility(View.GONE);
        }
        // The image URL is used exactly as it came from the JSON.
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(topicItem.imageUrl, image, ImageOptions.getInstance().getDefaultOptions());
        View topicView = ViewUtils.findView(getRootView(), R.id.topic_view);
        topicView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without an event listener the tap does nothing, and no click is reported.
                if (getEvnetListener() != null) {
                    topicItem.openQUrl(getEvnetListener());
                    if (needStat) {
                        StatTopicClick(topicItem, statPos);
                    }
                }
            }
        });
        // The exposure is reported on every call to attachView.
        if (needStat) {
            StatTopicExposure(topicItem, statPos);
        }
    }

    /**
     * Reports with the topic's dtype and topicId; subclasses may override this to change the
     * payload.
     */
    protected void StatTopicExposure(TopicItem topicItem, int position) {
        statItemExposure(topicItem.dtype, topicItem.topicId, position);
    }

    protected void StatTopicClick(TopicItem topicItem, int position){
        statItemClick(topicItem.dtype, topicItem.topicId, position);
    }

    /**
     * Missing JSON keys become empty strings through optString, which also replaces the empty
     * default of dtype.
     */
    private class TopicItem extends BaseItem {
        private String imageUrl; // 图片地址
        public String topicId; // 专题ID
        public String dtype = "";
        public String qurl; // 用来跳转的qurl
        public String title; // 长标题
        public String pushName; // 推荐语

        @Override
        public void parseData(JSONObject jsonObject) {
            imageUrl = jsonObject.optString(JSON_KEY_URL);
            topicId = jsonObject.optString(JSON_KEY_TOPID);
            qurl = jsonObject.optString("qurl");
            title = jsonObject.optString("title");
            pushName = jsonObject.optString("pushName");
            dtype = jsonObject.optString("dtype");
        }

        public void openQUrl(EventListener listener) {
            try {
                // Only qurls that URLCenter recognises are executed. Any exception from matching
                // or executing is printed and swallowed, so the tap does not propagate it.
                if (!TextUtils.isEmpty(qurl) && URLCenter.isMatchQURL(qurl)) {
                    URLCenter.excuteURL(listener.getFromActivity(), qurl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
