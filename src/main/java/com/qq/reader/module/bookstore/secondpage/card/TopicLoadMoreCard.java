/*
 * Shows a section header with a "more" entry that opens a further page. For cards of type
 * "topicMore", a click first adds pagestamp=2 to the more URL when the URL has no pagestamp. The
 * base class then handles the click.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 二级页通用标题加更多card
 */
public class TopicLoadMoreCard extends SecondPageBaseCard {

    public static final String TOPICMORE_TYPE = "topicMore";

    public TopicLoadMoreCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_more_card_layout;
    }

    @Override
    protected void doMoreClick() {
        if (TOPICMORE_TYPE.equals(getType())) {
            // Reassigning mMoreQUrl means later clicks find pagestamp already present and leave
            // the URL unchanged.
            mMoreQUrl = composePageStamp(mMoreQUrl);
        }
        super.doMoreClick();
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // The base parse runs only for non-null JSON; null input rejects the card.
        if(jsonObject != null) {
            super.parseData(jsonObject);
            return true;
        }
        return false;
    }

    @Override
    public void attachView() {
        mDis = System.currentTimeMillis();
        setMoreView();
    }

    /**
     * url中没有pagestamp时，加上pagestamp=2
     */
    private String composePageStamp(String oldUrl) {
        // Any occurrence of "pagestamp" in the URL counts as present. For example, "page?id=7"
        // becomes "page?id=7&pagestamp=2" and "page" becomes "page?pagestamp=2". An empty or null
        // URL is returned unchanged.
        if(!TextUtils.isEmpty(oldUrl) && !oldUrl.contains("pagestamp")){
            StringBuilder newUrl = new StringBuilder(oldUrl);
            newUrl.append(oldUrl.contains("?") ? "&" : "?");
            newUrl.append("pagestamp=").append(2);
            return newUrl.toString();
        }

        return oldUrl;
    }

}
