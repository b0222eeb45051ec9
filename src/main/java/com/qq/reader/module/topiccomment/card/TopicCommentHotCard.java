/*
 * Shows the hot-topic card: parseData copies the topic fields from JSON and reads from AppConfig
 * whether the guide should appear. attachView fills titles, name and counts, and shows either the
 * topic image or the text description. When the guide is due and its stub is present, the stub is
 * inflated and guideFlag records it, so tryHideGuide acts only after that. Hiding the guide, by
 * tapping it or through tryHideGuide, writes false to the guide setting and hides the guide view.
 * Tapping the card records a stat event and opens the topic detail, and each bind records another
 * stat event.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 热门话题卡片
 */
public class TopicCommentHotCard extends BaseCommentCard {

    private String topicName;
    private String topicInstruction;
    private String topicUrl;
    private String topicId;
    private int topicFans;
    private int topicDiscussNum;

    /**
     * showGuide is read in parseData; guideFlag becomes true only once the stub has been inflated
     * in attachView.
     */
    private boolean showGuide;  // 是否展示引导
    private boolean guideFlag;  // 是否展示了引导

    public TopicCommentHotCard(NativePage bindPage, String statParam, int position) {
        super(bindPage, statParam, position);

    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_hot_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // optString and optInt give an empty string or 0 for missing keys.
        topicName = json.optString("name");
        topicInstruction = json.optString("instruction");
        topicUrl = json.optString("showUrl");
        topicId = json.optString("id");
        topicFans = json.optInt("fans");
        topicDiscussNum = json.optInt("discussNum");


        // 是否展示引导
        showGuide = AppConfig.GuideConfig.isShowGuide();


        return true;
    }

    @Override
    public void attachView() {
        // Binding is skipped until the root view exists.
        if (getRootView() == null) {
            return;
        }

        Resources res = ReaderApplication.getApplicationImp().getResources();
        TextView topicTitle = (TextView) ViewUtils.findView(getRootView(), R.id.topic_title);
        TextView topicSubTitle = (TextView) ViewUtils.findView(getRootView(), R.id.topic_subtitle);
        TextView topicNameTv = (TextView) ViewUtils.findView(getRootView(), R.id.topic_name);
        TextView topicDesc = (TextView) ViewUtils.findView(getRootView(), R.id.topic_desc);
        ImageView topicImg = (ImageView) ViewUtils.findView(getRootView(), R.id.topic_img);
        TextView topicNumTv = (TextView) ViewUtils.findView(getRootView(), R.id.topic_nums);
        TextView topicDiscussTv = (TextView) ViewUtils.findView(getRootView(), R.id.topic_discuss);
        ViewStub guideStub = (ViewStub) ViewUtils.findView(getRootView(), R.id.topic_guide_stub);

        topicTitle.setText(R.string.comment_topic_hot_title);
        topicSubTitle.setText(R.string.comment_topic_hot_subtitle);
        topicNameTv.setText(topicName);

        // 确定展示：图片 (无描述) or 文字 (描述，无图片)
        if (TextUtils.isEmpty(topicUrl)) {
            // An empty showUrl selects text mode, where the description is visible and the image
            // is gone; otherwise the image is loaded with the default options and the description
            // is hidden.
            topicDesc.setVisibility(View.VISIBLE);
            topicDesc.setText(topicInstruction);

            topicImg.setVisibility(View.GONE);
        } else {
            topicDesc.setVisibility(View.GONE);

            topicImg.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(topicUrl, topicImg, com.qq.reader.common.imageloader.ImageOptions.getInstance().getDefaultOptions());

        }
        topicNumTv.setText(res.getString(R.string.comment_topic_number_info, NumberFormatUtils.formatCount(topicFans)));
        topicDiscussTv.setText(res.getString(R.string.comment_topic_discuss_info, NumberFormatUtils.formatCount(topicDiscussNum)));

        // A ViewStub inflates only once and is then replaced in the hierarchy, so on a later bind
        // findView returns null here and the guide is not inflated a second time.
        if (showGuide && null != guideStub) {
            View guide = guideStub.inflate();
            guideFlag = true;
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideGuideView();
                }
            });
        }

        // The whole card is the tap target, and topicName and topicId are read at click time.
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 热门话题区域点击
                RDM.stat("event_C342", null,ReaderApplication.getApplicationImp());
                JumpUtil.goToTopicDetail(getEvnetListener().getFromActivity(), topicName, topicId, 6, null);
            }
        });
        // Recorded on every attachView call, separate from the click event.
        RDM.stat("event_C341", null,ReaderApplication.getApplicationImp());

    }

    /**
     * 尝试隐藏引导
     */
    public void tryHideGuide() {
        // Without the flag, the stored setting would be changed even though the guide was never
        // shown in this card.
        if (guideFlag) {
            hideGuideView();
        }
    }

    private void hideGuideView() {
        // Writes false to the setting that parseData reads through isShowGuide before hiding the
        // view.
        AppConfig.GuideConfig.setShowGuide(false);
        // Looks up the inflated guide by R.id.topic_guide rather than the stub, which no longer
        // exists after inflation; if it is null, nothing is hidden.
        View guideView = ViewUtils.findView(getRootView(), R.id.topic_guide);
        if (null != guideView) {
            guideView.setVisibility(View.GONE);
        }
    }
}
