/*
 * Shows a topic card built from the first entry of a JSON list: a title and subtitle, a
 * description, an image and a link. parseData copies that entry's fields into the card, and
 * attachView binds them to the layout. It also makes the whole topic area open the link with stat
 * parameters appended. Exposure reports the column, and click stats use a ClickStatInfo built from
 * the position field of the card's stat data.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.stat.newstat.StatUtil;
import com.qq.reader.common.stat.newstat.statinfo.ClickStatInfo;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 高人专题卡片
 */
public class MasterTopicCard extends SecondPageBaseCard {
    public MasterTopicCard(NativePage page, String url) {
        super(page, url);
    }
    /**
     * 介绍
     */
    private String introduction;


    /**
     * 图片url
     */
    private String imgUrl;

    /**
     * 跳转链接
     */
    private String linkUrl;

    @Override
    public int getResLayoutId() {
        return R.layout.master_topic_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Only the first list element is read; a missing or empty list makes the card reject its
        // data.
        JSONArray dataArray = json.optJSONArray("list");
        if (dataArray != null && dataArray.length() > 0) {
            JSONObject data = dataArray.getJSONObject(0);
            introduction = data.optString("descr");
            imgUrl = data.optString("image_url");
            linkUrl = data.optString("link_url");
            // The inherited mTitle and mPushName are filled from the list entry, not from the
            // top-level JSON; pushName defaults to empty.
            mTitle = data.optString("title");
            mPushName = data.optString("pushName", "");
            return true;
        }
        return false;
    }

    @Override
    public void attachView() {
        mDis = System.currentTimeMillis();
        CardTitle cardTitle = ViewUtils.findView(getRootView(), R.id.title);
        cardTitle.setCardTitle(0, mTitle, mPushName, null);
        TextView mIntroductionTextView = ViewUtils.findView(getRootView(), R.id.master_introduction);
        mIntroductionTextView.setText(introduction);
        ImageView mImageView = ViewUtils.findView(getRootView(), R.id.master_img);
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(imgUrl, mImageView, ImageOptions.getInstance().getDefaultOptions());
        FrameLayout masterTopicView = ViewUtils.findView(getRootView(), R.id.topic_view);
        masterTopicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Position -1 marks the card's single jump target, which is the whole topic
                    // area.
                    StatParams params = statItemClick("jump", null, -1);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                            StatUtil.withJumpPagePath(linkUrl, params.encode()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        exposure();
    }

    @Override
    protected void analysisStatData(JSONObject json) {
        if (json != null) {
            // Replaces the card's stat info with a ClickStatInfo built from position; a null json
            // leaves the earlier value in place.
            mCardStatInfo = new ClickStatInfo(json.optString("position"));
        }
    }

    private void exposure() {
        statColumnExposure();
    }
}
