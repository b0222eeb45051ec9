/*
 * Shows up to three topics in fixed top, left and right slots. The parallel arrays hold each
 * slot's views at the same index, filled by initViews from the matching id arrays. setTopicInfo
 * binds list items to slots by position. It also attaches click handlers that report the slot
 * index and item to the listener set through setOnItemClickListener.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.ViewUtils;
import com.ixlefen.fangtang.R;

import java.util.List;

/**
 * 在ui上显示的一个主题专区，用三个topicLayout分别展示三个主题
 */
public class MonthAreaTopicLayout extends LinearLayout {

    private RelativeLayout[] topicLayouts = new RelativeLayout[3];
    private ImageView[] topicImages = new ImageView[3];
    private TextView[] topicTitles = new TextView[3];
    private TextView[] topicIntros = new TextView[3];

    /**
     * In every id array, index 0 is the top slot, 1 the left and 2 the right; the view arrays
     * follow the same order.
     */
    private int topicLayoutIds[] = new int[] { R.id.rl_top_topic, R.id.rl_left_topic, R.id.rl_right_topic };
    private int topicImageIds[] = new int[] { R.id.iv_top_topic_image, R.id.iv_left_topic_image, R.id.iv_right_topic_image };
    private int topicTitleIds[] = new int[] { R.id.tv_top_topic_title, R.id.tv_left_topic_title, R.id.tv_right_topic_title };
    private int topicIntroIds[] = new int[] { R.id.tv_top_topic_intro, R.id.tv_left_topic_intro, R.id.tv_right_topic_intro };

    /**
     * Read when a slot is tapped, not when setTopicInfo runs, so the listener may be set after
     * binding, as MonthAreaTopicCard does.
     */
    private OnItemClickListener itemClickListener = null;

    public MonthAreaTopicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_month_area_topic, this, true);
        initViews();
    }

    private void initViews() {
        // Bounded by both array lengths, so neither the view arrays nor the id arrays are indexed
        // past their end.
        for (int i = 0; i < topicImages.length && i < topicImageIds.length; i++) {
            topicLayouts[i] = (RelativeLayout) ViewUtils.findView(this, topicLayoutIds[i]);
            topicImages[i] = (ImageView) ViewUtils.findView(this, topicImageIds[i]);
            topicTitles[i] = (TextView) ViewUtils.findView(this, topicTitleIds[i]);
            topicIntros[i] = (TextView) ViewUtils.findView(this, topicIntroIds[i]);
        }
    }

    /**
     * 设置专题信息布局
     */
    public void setTopicInfo(final List<MonthAreaTopicCard.TopicItem> topicList) {
        // A null or empty list leaves the slots showing whatever they showed before.
        if (topicList == null || topicList.isEmpty()) {
            return;
        }
        int size = topicList.size();
        // Items beyond the three slots are ignored. With fewer than three items, the remaining
        // slots keep their earlier content and click handlers.
        for (int i = 0; i < size && i < topicLayouts.length; i++) {
            final MonthAreaTopicCard.TopicItem item = topicList.get(i);
            ImageLoader.getInstance(getContext()).displayImage(item.getImageUrl(), topicImages[i], ImageOptions.getInstance().getDefaultOptions());
            topicTitles[i].setText(item.getTitle());
            topicIntros[i].setText(item.getIntro());
            // A final copy, so each handler reports its own slot; for example, tapping the left
            // slot reports index 1.
            final int index = i;
            topicLayouts[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index, item);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * 点击事件回调
         * @param item 对应的TopicItem
         */
        void onItemClick(int index, MonthAreaTopicCard.TopicItem item);
    }

}
