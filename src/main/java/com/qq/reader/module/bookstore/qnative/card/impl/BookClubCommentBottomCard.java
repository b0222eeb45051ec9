/*
 * Shows the bottom part of a book-club comment card. parseData reads aggregated topic tags and a
 * creation timestamp from the card's JSON, and attachView later binds them into the layout. The
 * tag list and formatted time are kept as fields between the two calls, so attachView shows
 * whatever parseData last stored.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.TimeFormatUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.module.topiccomment.view.TopicCommentTagGroupView;
import com.ixlefen.fangtang.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookClubCommentBottomCard extends BaseCommentCard {
    private List<TopicCommentBean> beanList;
    private String publishTime;

    public BookClubCommentBottomCard(NativePage page, String card, int type) {
        super(page, card, type);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject)
            throws Exception {
        // A new list on every parse drops tags from an earlier parse. Entries without a topic name
        // are skipped, so three objects with one missing aggtopicName give two tags.
        beanList = new CopyOnWriteArrayList<>();
        JSONArray array = jsonObject.optJSONArray("aggtopiclist");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    String topic = object.optString("aggtopicName");
                    long id = object.optLong("id");
                    if (!TextUtils.isEmpty(topic)) {
                        TopicCommentBean bean = new TopicCommentBean(topic, id);
                        beanList.add(bean);
                    }
                }
            }
        }
        // optLong returns 0 when createtime is absent, and that value is still formatted.
        publishTime = TimeFormatUtils.formatTime(jsonObject.optLong("createtime"));
        return true;
    }

    @Override
    public void attachView() {
        if (getRootView() != null) {
            TopicCommentTagGroupView tagGroupView = (TopicCommentTagGroupView) ViewUtils.findView(getRootView(), R.id.topic_group);
            // The limit 5 is passed to bindTags, and its boolean result decides whether the tag
            // group is visible or GONE.
            boolean showTag = tagGroupView.bindTags(getEvnetListener(), beanList, 5);
            tagGroupView.setVisibility(showTag ? View.VISIBLE : View.GONE);
            TextView tvDate = (TextView) ViewUtils.findView(getRootView(), R.id.publishtime);
            // If the time is empty, the view keeps its existing text.
            if (!TextUtils.isEmpty(publishTime)) {
                tvDate.setText(publishTime);
            }
        }
    }


    @Override
    public int getResLayoutId() {
        return R.layout.bookclub_comment_bottom_card;
    }
}
