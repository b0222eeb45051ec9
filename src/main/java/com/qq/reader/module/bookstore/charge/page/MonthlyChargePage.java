/*
 * Builds the month-VIP page. Its data comes from MONTH_VIP_EXP_URL, and each parse adds the open
 * card and then the privileges card, both filled from the same response.
 */
package com.qq.reader.module.bookstore.charge.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.module.bookstore.charge.card.MonthlyChargeOpenCard;
import com.qq.reader.module.bookstore.charge.card.MonthlyChargeVIPPrivilegeCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import org.json.JSONObject;

/**
 * The month-VIP page (pn_month_vip), from the user's VIP state (MONTH_VIP_EXP_URL): the open card
 * (the state, the month's price and the open or renewal) above the privileges card.
 */
public class MonthlyChargePage extends NativePageBase {

    public MonthlyChargePage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return AppConfig2.MONTH_VIP_EXP_URL;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // Each card gets the whole JSON object and is added in call order, so swapping these two
        // lines swaps their order on the page.
        addFilledCard(new MonthlyChargeOpenCard(this, "month_vip_open"), json);
        addFilledCard(new MonthlyChargeVIPPrivilegeCard(this, "month_vip_privilege"), json);
    }
}
