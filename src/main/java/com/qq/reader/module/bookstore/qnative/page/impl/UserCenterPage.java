/*
 * Builds a user-centre request from either an author id or a user id. It turns the reply into at
 * most two cards: the medal card, then the book-list card. Each card is added to both cardList and
 * cardMap under its type, and only when its fillData accepts the data it is given.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.UserCenterMedalCard;
import com.qq.reader.module.bookstore.qnative.card.impl.UserCenterMyBookListCard;

import org.json.JSONObject;

/**
 * A user's centre page (the enter bundle's "userId", or "authorId" for an author's): its medal card
 * ("medalInfo") and its book lists' card ("booksheetInfos", read with the reply's "isOwn" and
 * "userId"; an author's lists come in "manitoInfo").
 */
public class UserCenterPage extends NativePageBase {
    /** The user whose centre this is. */
    public String userId;
    /**
     * Read once in the constructor; when present it wins over userId in buildUrl.
     */
    private final String authorId;

    public UserCenterPage(Bundle arguments) {
        super(arguments);
        // A null bundle leaves both ids null, and buildUrl then asks with an empty userId.
        userId = arguments == null ? null : arguments.getString("userId");
        authorId = arguments == null ? null : arguments.getString("authorId");
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // The bundle argument is not read here; the ids come from the constructor.
        if (authorId != null) {
            return AppConfig2.BASE_URL + "usercenter/page?authorId=" + authorId;
        }
        return AppConfig2.BASE_URL + "usercenter/page?userId=" + (userId == null ? "" : userId);
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONObject medal = json.optJSONObject("medalInfo");
        if (medal != null) {
            BaseCard card = new UserCenterMedalCard(this, "medalInfo");
            card.setEventListener(getEventListener());
            // A card whose fillData returns false is dropped and never registered in cardMap.
            if (card.fillData(medal)) {
                cardList.add(card);
                cardMap.put(card.getType(), card);
            }
        }
        // Either key makes the book-list card. It gets the whole reply rather than one object,
        // because it reads keys that sit beside the lists.
        if (json.optJSONObject("booksheetInfos") != null || json.optJSONObject("manitoInfo") != null) {
            BaseCard card = new UserCenterMyBookListCard(this, "booksheetInfos");
            card.setEventListener(getEventListener());
            if (card.fillData(json)) {
                cardList.add(card);
                cardMap.put(card.getType(), card);
            }
        }
    }
}
