/*
 * A header card with a fixed layout and no data: parseData accepts any input and returns true, and
 * attachView binds nothing, so the layout's static content is shown as it is.
 */
package com.qq.reader.module.topiccomment.card;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 历史话题 or 当前话题  的介绍
 */
public class TopicCommentIntroHeadCard extends BaseCard {

    public TopicCommentIntroHeadCard(NativePage bindPage, String statParam) {
        super(bindPage, statParam);

    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_intro_head_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonData) throws Exception {
        return true;
    }

    @Override
    public void attachView() {

    }
}
