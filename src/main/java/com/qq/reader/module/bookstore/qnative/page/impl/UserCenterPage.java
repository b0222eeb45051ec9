package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.UserCenterMedalCard;

import org.json.JSONObject;

/**
 * A user's centre page (the enter bundle's "userId"): for now its medal card ("medalInfo").
 */
public class UserCenterPage extends NativePageBase {
    /** The user whose centre this is. */
    public String userId;

    public UserCenterPage(Bundle arguments) {
        super(arguments);
        userId = arguments == null ? null : arguments.getString("userId");
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return AppConfig2.BASE_URL + "usercenter/page?userId=" + (userId == null ? "" : userId);
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONObject medal = json.optJSONObject("medalInfo");
        if (medal != null) {
            BaseCard card = new UserCenterMedalCard(this, "medalInfo");
            card.setEventListener(getEventListener());
            if (card.fillData(medal)) {
                cardList.add(card);
                cardMap.put(card.getType(), card);
            }
        }
    }
}
