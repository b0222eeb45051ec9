/*
 * Shows one topic, either a past one or the current one, in the topic list and on the comment
 * page. parseData only keeps the JSON object, and attachView reads its fields on every bind to
 * fill title, intro, counts and image. setHighLight takes effect at the next attachView, since the
 * title color is chosen during binding. After layout, the intro's maximum lines shrink as the
 * title takes more lines, so the two share three lines. Tapping the card opens that topic's
 * detail.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.topiccomment.text.TopicTextHelper;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 话题列表 & 评论页的 历史话题展示 或 当前话题介绍
 */
public class TopicCommentIntroCard extends BaseCard {

    private JSONObject mTopicData;
    /**
     * Chooses the blue topic color instead of the default text color for the title.
     */
    private boolean highLight;

    public TopicCommentIntroCard(NativePage bindPage, String statParam) {
        super(bindPage, statParam);

    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_previous_item_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        mTopicData = json;
        return true;
    }

    @Override
    public void attachView() {
        fillDataWithJson(getRootView(), mTopicData);
    }


    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }

    private void fillDataWithJson(View view, JSONObject topic) {
        // With missing data or no root view, the card stays unbound.
        if (topic == null || view == null) {

            return;
        }

        Resources res = ReaderApplication.getApplicationImp().getResources();
        ImageView topicImg = (ImageView) ViewUtils.findView(view, R.id.topic_img);
        final TextView topicTitle = (TextView) ViewUtils.findView(view, R.id.topic_title);
        final TextView topicIntro = (TextView) ViewUtils.findView(view, R.id.topic_intro);
        TextView topicNums = (TextView) ViewUtils.findView(view, R.id.topic_nums);
        TextView topicDiscuss = (TextView) ViewUtils.findView(view, R.id.topic_discuss);
        final String name = topic.optString("name");
        String intro = topic.optString("instruction");
        String showUrl = topic.optString("showUrl");
        final String id = topic.optString("id");
        int fans = topic.optInt("fans");
        int discuss = topic.optInt("discussNum");

        // formatTopicTag wraps the name in # marks, so "book" becomes "#book#", and the title is
        // capped at two lines.
        topicTitle.setText(TopicTextHelper.formatTopicTag(name));
        topicTitle.setMaxLines(2);

        topicTitle.setTextColor(highLight ? res.getColor(R.color.topic_comment_name_blue_color) : res.getColor(R.color.text_color_c101));
        // Posted so getLineCount reflects the laid-out title; the intro gets 3 minus the title
        // lines, so 1 title line leaves 2 intro lines and 2 leave 1, and a negative result is
        // raised to 1.
        topicTitle.post(new Runnable() {
            @Override
            public void run() {
                final int lines = topicTitle.getLineCount();
                int tarLines = 3 - lines;
                if (tarLines < 0) {
                    tarLines = 1;
                }
                // setMaxLines requests a new layout, so it is called only when the value actually
                // changes.
                if (topicIntro.getMaxLines() != tarLines) {
                    topicIntro.setMaxLines(tarLines);
                }
            }
        });
        topicIntro.setText(intro);

        topicNums.setText(res.getString(R.string.comment_topic_number_info, NumberFormatUtils.formatCount(fans)));
        topicDiscuss.setText(res.getString(R.string.comment_topic_discuss_info, NumberFormatUtils.formatCount(discuss)));

        ImageLoader.getInstance(getEvnetListener().getFromActivity())
                .displayImage(showUrl, topicImg, com.qq.reader.common.imageloader.ImageOptions.getInstance().getDefaultOptions());

        // 点击处理
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // name and id are the values captured in this bind, so a later rebind attaches a
                // fresh listener with new values.
                JumpUtil.goToTopicDetail(getEvnetListener().getFromActivity(), name, id, 8, null);
            }
        });
    }

}
