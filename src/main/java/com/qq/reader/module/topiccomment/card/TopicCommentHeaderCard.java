/*
 * Renders the header of a topic comment page from one JSON object: parseData copies the topic
 * fields, and attachView writes name, intro, counts and background image into the layout. The name
 * is drawn after a scaled tag icon held in an image span, and that drawable is cached through a
 * weak reference, so it is rebuilt only after being collected. Once layout has run, the measured
 * height of the scroll header and the topic name are handed to the event listener. The getters
 * expose name, intro and show URL to the owning page.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 话题评论页头部卡片
 */
public class TopicCommentHeaderCard extends BaseCommentCard {

    /**
     * Held weakly so the scaled bitmap can be reclaimed; getTopicTagDrawable rebuilds it whenever
     * the reference has been cleared.
     */
    private WeakReference<Drawable> mCacheTagDrawableRef;

    private String topicName;
    private String topicIntro;
    private String topicBgUrl;
    private String topicId;
    private int topicFans;
    private int topicDiscussNum;
    private String topicShowUrl;

    /**
     * The header background resource is both placeholder and error image, so the default
     * background shows while loading or when the URL fails.
     */
    private ImageOptions mGlideOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.topic_comment_header_bg)
            .error(R.drawable.topic_comment_header_bg)
            .build();

    public TopicCommentHeaderCard(NativePage bindPage, String statParam, int position) {
        super(bindPage, statParam, position);

    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_header_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // optString and optInt fall back to an empty string and 0 for missing keys, so parsing
        // does not fail on absent fields and returns true.
        topicName = json.optString("name");
        topicIntro = json.optString("instruction");
        topicBgUrl = json.optString("bgUrl");
        topicId = json.optString("id");
        topicFans = json.optInt("fans");
        topicDiscussNum = json.optInt("discussNum");
        topicShowUrl = json.optString("showUrl");
        return true;
    }

    @Override
    public void attachView() {

        // Binding is skipped until the root view exists.
        if (getRootView() == null){
            return;
        }

        Resources res = ReaderApplication.getApplicationImp().getResources();
        TextView topicNameTv = (TextView) ViewUtils.findView(getRootView(), R.id.topic_name);
        TextView topicNumTv = (TextView) ViewUtils.findView(getRootView(), R.id.topic_nums);
        TextView topicDiscussTv = (TextView) ViewUtils.findView(getRootView(), R.id.topic_discuss);
        TextView topicIntroTv = (TextView) ViewUtils.findView(getRootView(), R.id.topic_intro);
        ImageView headerBgImg = (ImageView) ViewUtils.findView(getRootView(), R.id.topic_header_img);

        // combineTopicImageSpan returns an empty string for an empty name, so no tag icon is shown
        // in that case.
        topicNameTv.setText(combineTopicImageSpan(topicName));
        topicIntroTv.setText(topicIntro);
        // Counts pass through NumberFormatUtils.formatCount before being put into the localized
        // format string.
        topicNumTv.setText(res.getString(R.string.comment_topic_number_info, NumberFormatUtils.formatCount(topicFans)));
        topicDiscussTv.setText(res.getString(R.string.comment_topic_discuss_info, NumberFormatUtils.formatCount(topicDiscussNum)));
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(topicBgUrl, headerBgImg, mGlideOptions);

        // 标题展示高度
        final View scrollHeader = ViewUtils.findView(getRootView(), R.id.topic_scroll_header);
        // Posted to the view's queue so it runs after layout, when getHeight returns the measured
        // height rather than 0.
        scrollHeader.post(new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                // The bundle hands function_type 1, the header height in pixels and the topic name
                // to the listener's doFunction.
                data.putInt("function_type", 1);
                data.putInt("topic_header_top_height", scrollHeader.getHeight());
                data.putString("aggtopicName", topicName);
                getEvnetListener().doFunction(data);
            }
        });
    }

    /**
     * Builds the two-character text "##" covered by a DrawableSpan holding the tag icon, then two
     * tabs of spacing, then the name itself.
     */
    private CharSequence combineTopicImageSpan(String topicName) {
        if (TextUtils.isEmpty(topicName)) {
            return "";
        }
        Resources res = ReaderApplication.getApplicationImp().getResources();

        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString span1 = new SpannableString("##");
        EmotionHelper.DrawableSpan iconSpan = new EmotionHelper.DrawableSpan(getTopicTagDrawable(res));
        span1.setSpan(iconSpan, 0, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(span1);
        builder.append("\t\t");
        builder.append(topicName);
        return builder;
    }


    private Drawable getTopicTagDrawable(Resources res) {
        // Rebuilds when the drawable was never made or the weakly held one has been collected.
        if (mCacheTagDrawableRef == null || mCacheTagDrawableRef.get() == null) {
            // 获取图片
            BitmapDrawable dr = (BitmapDrawable) res.getDrawable(R.drawable.topic_left_tag_white);
            // 缩放到 28dp
            Bitmap bitmap = dr.getBitmap();
            // The bitmap is scaled to a square whose side is the common_dp_28 dimension in pixels,
            // with filtering on.
            int tarSize = res.getDimensionPixelSize(R.dimen.common_dp_28);
            bitmap = Bitmap.createScaledBitmap(bitmap, tarSize, tarSize, true);
            Drawable d = new BitmapDrawable(res, bitmap);
            // 设置绘制边界
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Bounds match the scaled bitmap's intrinsic size, which tells the span how large to
            // draw it.
            mCacheTagDrawableRef = new WeakReference<Drawable>(d);
        }
        return mCacheTagDrawableRef.get();
    }


    public String getTopicName() {
        return topicName;
    }

    public String getTopicIntro() {
        return topicIntro;
    }

    public String getTopicShowUrl() {
        return topicShowUrl;
    }


}
