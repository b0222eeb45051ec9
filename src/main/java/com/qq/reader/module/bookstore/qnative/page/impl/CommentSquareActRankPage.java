/*
 * Loads one channel's comment-heat ranking. buildUrl sends the channel and rank type from the
 * enter bundle. parseData fills this page's own NativePageData with the reply's sections (the
 * filter's rank types), the channel and the selected type, and adds a single rank card built from
 * "rankList", which getNativePageData's callers can read alongside it.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.module.bookstore.qnative.card.impl.CommentSquareRankCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForActRank;
import com.qq.reader.module.bookstore.qnative.page.NativePageData;

import org.json.JSONObject;

/**
 * One tab of the comment-square heat ranking ("bookCommentSquareActRank"): the books of a channel
 * (URL_BUILD_PERE_RANK_FAVOR, "1".."4") ranked by the heat of their comments, for the rank type
 * the filter chose (URL_BUILD_PERE_RANK_TYPE). The reply's "sections" are the filter's rank types.
 */
public class CommentSquareActRankPage extends NativePageBase {
    /**
     * Held by this page itself, since it extends NativePageBase and not NativePage2.
     */
    private final NativePageData pageData = new NativePageData();

    public CommentSquareActRankPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // Channel "1" and type 0 are used when the bundle lacks them.
        return AppConfig2.BASE_URL + "bookclub/actRank?sex=" + bundle.getString("URL_BUILD_PERE_RANK_FAVOR", "1")
                + "&type=" + bundle.getInt("URL_BUILD_PERE_RANK_TYPE", 0);
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForActRank.class;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        pageData.parse(json);
        // The channel comes from the enter bundle with the same "1" default as buildUrl, so the
        // filter matches the request.
        pageData.setSexId(arguments.getString("URL_BUILD_PERE_RANK_FAVOR", "1"));
        // An empty string when the reply names no selected type.
        pageData.setSelectedTypeId(json.optString("selectedTypeId"));
        CommentSquareRankCard card = new CommentSquareRankCard(this, "rankList");
        card.setEventListener(getEventListener());
        // The rank card is added only when "rankList" is present and fills, and it is keyed by its
        // type, so the page holds at most one.
        if (card.fillData(json.optJSONArray("rankList"))) {
            cardList.add(card);
            cardMap.put(card.getType(), card);
        }
    }

    /** The rank types of this tab and the one shown. */
    public NativePageData getNativePageData() {
        return pageData;
    }
}
