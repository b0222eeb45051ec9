/*
 * A horizontal row of clickable topic labels, built in code. bindTags clears the row and adds one
 * TextView per topic, up to max, each opening that topic's detail through JumpUtil. It returns
 * whether anything is shown, so the caller can hide the row. bindTopic is the one-topic case of
 * the same path.
 */
package com.qq.reader.module.topiccomment.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;

import java.util.List;

/**
 * The topics ("#name#") a comment belongs to, in a row; a tap opens the topic's detail.
 */
public class TopicCommentTagGroupView extends LinearLayout {

    public TopicCommentTagGroupView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TopicCommentTagGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows at most max of the topics, each opening its detail through the listener's activity;
     * false when there is none to show.
     */
    public boolean bindTags(final EventListener listener, List<TopicCommentBean> tags, int max) {
        // Clearing first means a rebind, such as in a recycled list item, replaces the old labels
        // instead of adding to them.
        removeAllViews();
        if (tags == null) {
            return false;
        }
        // Stops at whichever limit comes first: 5 topics with max 3 give 3 labels, and a max of 0
        // or less gives no labels and a false result.
        for (int i = 0; i < tags.size() && i < max; i++) {
            final TopicCommentBean tag = tags.get(i);
            TextView view = new TextView(getContext());
            view.setText("#" + tag.getAggTopicName() + "#");
            // Converts 8dp of right spacing to pixels: at density 3.0 that is 24px.
            view.setPadding(0, 0, (int) (8 * getResources().getDisplayMetrics().density), 0);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is looked up at click time, not at bind time. With no listener,
                    // null is passed on to JumpUtil.
                    Activity activity = listener == null ? null : listener.getFromActivity();
                    JumpUtil.goToTopicDetail(activity, tag.getAggTopicName(), String.valueOf(tag.getId()), 0, null);
                }
            });
            addView(view);
        }
        return getChildCount() > 0;
    }

    /** Shows the one topic; false when there is none. */
    public boolean bindTopic(EventListener listener, TopicCommentBean topic) {
        return bindTags(listener, topic == null ? null : java.util.Collections.singletonList(topic), 1);
    }
}
