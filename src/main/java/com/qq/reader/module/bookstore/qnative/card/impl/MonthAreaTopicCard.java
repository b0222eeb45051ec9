/*
 * Theme section card that shows topics in one MonthAreaTopicLayout. Each entry of the "dataList"
 * JSON array becomes a TopicItem holding an image, title, intro and qurl link. showBook copies the
 * first mDispaly items and hands them to the layout. It also installs a listener that runs the
 * tapped topic's link through URLCenter and then records a click statistic for that index.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主题专区，显示三个主题
 */
public class MonthAreaTopicCard extends MonthAreaBaseCard {

    private static final String TAG = "MonthAreaTopicCard";
    //JSON Keys
    private static final String JSON_KEY_BOOK_LIST = "dataList";//专题列表
    private static final String JSON_KEY_TITLE = "title";//专题名称
    private static final String JSON_KEY_IMAGE_URL = "imageUrl";//专题封面url
    private static final String JSON_KEY_INTRO = "desc";//专题简介
    private static final String JSON_KEY_QURL = "qurl";//专题跳转地址

    public MonthAreaTopicCard(NativePage page) {
        super(page, TAG);
    }

    @Override
    protected String getListName() {
        // Key of the JSON array that holds the topic entries.
        return JSON_KEY_BOOK_LIST;
    }

    @Override
    protected BaseItem parseBookItem(JSONObject obj) {
        // showBook casts list items back to TopicItem, so this concrete type is required.
        TopicItem item = new TopicItem();
        item.parseData(obj);
        return item;
    }

    @Override
    protected void showBook() {
        /** ui显示 **/
        List<TopicItem> topicList = new ArrayList<TopicItem>();
        TopicItem item = null;
        // Takes the first mDispaly items by position, so the item list must hold at least that
        // many; any further items are left out.
        for (int i = 0; i < mDispaly; i++) {
            item = (TopicItem) getItemList().get(i);
            topicList.add(item);
        }

        // Nothing is changed when no topics were collected.
        if (topicList.size() > 0) {
            MonthAreaTopicLayout topicLayout = (MonthAreaTopicLayout) ViewUtils.findView(getRootView(), R.id.ll_topic_container);
            topicLayout.setVisibility(View.VISIBLE);
            // Topics are bound only when the full display count is present; otherwise the whole
            // layout is hidden.
            if (topicList.size() == mDispaly) {//只显示指定条数的书
                topicLayout.setTopicInfo(topicList);
                topicLayout.setOnItemClickListener(new MonthAreaTopicLayout.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index, TopicItem item) {
                        // Any exception raised while running the link is caught and printed, so
                        // the click statistic below is still recorded.
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(),item.getLinkUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MonthAreaTopicCard.this.normalClickStat(index);
                    }
                });
            }
            else {
                topicLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_month_area_topic;
    }

    /**
     * 单个主题所需信息
     */
    public static class TopicItem extends BaseItem {
        private String imageUrl;
        private String linkUrl;//跳转地址
        private String title;
        private String intro;
        /**
         * Not filled by parseData; only setSubtitle sets it.
         */
        private String subtitle;//不需要显示的字段

        @Override
        public void parseData(JSONObject obj) {
            // optString gives an empty string for a missing key instead of null.
            imageUrl = obj.optString(JSON_KEY_IMAGE_URL);
            linkUrl = obj.optString(JSON_KEY_QURL);
            title = obj.optString(JSON_KEY_TITLE);
            intro = obj.optString(JSON_KEY_INTRO);
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
    }

}
