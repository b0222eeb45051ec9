/*
 * Loads a book's fans rank, parsing the user's own entry into bottomItem and each fan into a row
 * card in the server's order. sortCardsByTab can then reorder those cards in place for the level
 * tab.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.cards.FansRankItemCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansRank;
import com.qq.reader.module.sns.fansclub.item.FansRankItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;

/**
 * The fans rank of a book (URL_BUILD_PERE_BOOK_ID): a row card per fan in the server's order
 * (by fans value) and the user's own place ("user") for the screen's bottom bar.
 */
public class FansRankPage extends NativePageBase {

    /**
     * Replaced on every parse; null when the reply has no user.
     */
    private FansRankItem bottomItem;

    public FansRankPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl(null,
                "fans/rank?bid=" + bundle.getLong("URL_BUILD_PERE_BOOK_ID", 0));
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansRank.class;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            bottomItem = new FansRankItem();
            bottomItem.parseData(user);
        } else {
            bottomItem = null;
        }
        JSONArray fans = json.optJSONArray("fans");
        for (int i = 0; fans != null && i < fans.length(); i++) {
            // Ids use the index in the reply, so they stay unique and map back to the row's place.
            FansRankItemCard card = new FansRankItemCard(this, "fansrank_" + i);
            card.setEventListener(getEventListener());
            // The bid comes from the page's own arguments, under the same key buildUrl reads.
            card.setFromBid(arguments.getLong("URL_BUILD_PERE_BOOK_ID", 0));
            if (card.fillData(fans.optJSONObject(i))) {
                cardList.add(card);
                cardMap.put(card.getCardId(), card);
            }
        }
    }

    /** The user's own place, or null when the server sent none. */
    public FansRankItem getBottomItem() {
        return bottomItem;
    }

    /** Tab 1 orders the fans by fans level (then value); tab 0 keeps the server's order by value. */
    public void sortCardsByTab(int tabPos) {
        if (tabPos == 1) {
            // Sorts cardList itself, so calling with tab 0 afterwards does not bring the server
            // order back. The cast needs every card to be a FansRankItemCard, which is all this
            // parseData adds.
            Collections.sort(cardList, new Comparator<BaseCard>() {
                @Override
                public int compare(BaseCard a, BaseCard b) {
                    FansRankItem x = ((FansRankItemCard) a).getItem();
                    FansRankItem y = ((FansRankItemCard) b).getItem();
                    // Higher level first, then higher value: level 5 sorts before level 3, and two
                    // level-3 fans with values 50 and 10 come out 50, then 10.
                    if (x.level != y.level) {
                        return y.level - x.level;
                    }
                    // Long.compare avoids the overflow that subtracting two longs could give.
                    return Long.compare(y.getFansValue(), x.getFansValue());
                }
            });
        }
    }
}
