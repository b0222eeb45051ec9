/*
 * Builds a fans club's post list as a paged native page. Opened without an action tag, it sets up
 * its two tab sections itself; opened for a tab, it requests that tab's posts by bid, sort and
 * page index and turns each returned post into a topic card.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.NativePageData;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A book's fans club (bid): its posts, one FansClubTopicCard each, in two tabs: the newest
 * ("fansclub_feed") and the most liked ("fansclub_hot"), a page at a time.
 */
public class FansClubPostPage extends NativePageBase {
    public static final String FEED = "fansclub_feed";
    public static final String HOT = "fansclub_hot";

    public FansClubPostPage(Bundle bundle) {
        super(bundle);
        // Only a page opened with no action tag builds the tab list; a page for one tab leaves
        // pageData as the parent set it.
        if (bundle.getString(BookClubJump.KEY_ACTIONTAG) == null) {
            // the club as opened: its tabs, the newest posts first
            pageData = new NativePageData();
            try {
                pageData.parse(new JSONObject().put("sections", new JSONArray()
                        .put(new JSONObject().put("tag", FEED).put("title", "最新"))
                        .put(new JSONObject().put("tag", HOT).put("title", "最热"))));
            } catch (Exception e) {
                // If building the sections throws, the page goes on with no tab data.
                pageData = null;
            }
        }
    }

    private String getSort() {
        // Only HOT gives hot; FEED, or no tag at all, gives new.
        return HOT.equals(arguments.getString(BookClubJump.KEY_ACTIONTAG)) ? "hot" : "new";
    }

    private long getBid() {
        Object bid = arguments.get("bid");
        try {
            // The bid may arrive as a number or a string, and toString covers both, so "123" and
            // 123 give 123; a missing or non-numeric bid gives 0.
            return bid == null ? 0 : Long.parseLong(bid.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl(null, "fansclub/posts?bid=" + getBid() + "&sort=" + getSort()
                + "&pageIndex=" + getCurrentPageIndex());
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentforOther.class;
    }

    @Override
    public boolean canLoadMore() {
        // Always true; no field of the reply ends the paging here.
        return true;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONArray posts = json.optJSONArray("commentlist");
        for (int i = 0; posts != null && i < posts.length(); i++) {
            // Every post card shares the id fansclub_post, so cardMap keeps only the last one
            // while cardList keeps all.
            FansClubTopicCard card = new FansClubTopicCard(this, "fansclub_post", 0);
            card.setEventListener(getEventListener());
            // Posts that fillData rejects are left out of both collections.
            if (card.fillData(posts.optJSONObject(i))) {
                cardList.add(card);
                cardMap.put(card.getCardId(), card);
            }
        }
    }
}
