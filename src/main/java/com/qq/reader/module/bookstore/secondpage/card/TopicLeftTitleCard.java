/*
 * Shows a left-aligned section title with a recommendation line and no click target. parseData
 * stores the JSON title and pushName in titleInfo. analysisStatData builds the column stat info
 * from the "position" field. attachView draws both strings into the CardTitle view and reports the
 * column exposure.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import com.qq.reader.common.stat.newstat.statinfo.ClickStatInfo;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 二级页通用左对齐标题card，这个title内容是没有跳转逻辑的，需要跳转的用公版的CommonTitleCard
 */
public class TopicLeftTitleCard extends SecondPageBaseCard {
    /**
     * Type for which analysisStatData builds a column stat; cards of any other type get none from
     * it.
     */
    public static final String TOPIC_TITLE_STYLE = "topic_title";
    TitleInfo titleInfo = new TitleInfo();

    public TopicLeftTitleCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_title_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // The base parse runs first; a missing title or pushName becomes an empty string through
        // optString.
        super.parseData(jsonObject);
        if (jsonObject != null) {
            titleInfo.title = jsonObject.optString("title");
            titleInfo.pushName = jsonObject.optString("pushName");
            return true;
        }
        return false;
    }

    @Override
    protected void analysisStatData(JSONObject cardJson) {
        if (cardJson != null && TOPIC_TITLE_STYLE.equals(getType())) {
            final String columnId = cardJson.optString("position");
            // The "position" value is used as the column id for stats.
            mCardStatInfo = new ClickStatInfo(columnId);
        }
    }

    @Override
    public void attachView() {
        // Stores the current time in mDis before the exposure is reported.
        mDis = System.currentTimeMillis();
        CardTitle titleView = ViewUtils.findView(getRootView(), R.id.card_title);
        titleView.setCardTitle(0, titleInfo.title, titleInfo.pushName, null);
        statColumnExposure();
    }

    public class TitleInfo {
        public String title; // 标题名
        public String pushName; // 推荐语
    }
}
