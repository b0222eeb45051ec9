/*
 * Displays a section heading for the fans task list, taking its text from the intro key, and
 * reports a view event chosen by the card type.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.view.View;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class FansTaskTitleCard extends BaseCard {

    private String title;

    public FansTaskTitleCard(NativePage nativePage, String cardId) {
        super(nativePage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_task_title_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // A missing intro key yields an empty title rather than a parse failure.
        title = jSONObject.optString("intro");
        return true;
    }


    @Override
    public void attachView() {
        View rootView = getRootView();
        CardTitle cardTitle = ViewUtils.findView(rootView, R.id.card_title);
        cardTitle.setCardTitle(0, title, "", null);
        // Only the daytask and advancetask types are reported, each with its own event; any other
        // type shows the title without a report.
        if ("daytask".equals(getType())) {
            RDM.stat("event_Z228", null, ReaderApplication.getApplicationImp());
        } else if ("advancetask".equals(getType())) {
            RDM.stat("event_Z234", null, ReaderApplication.getApplicationImp());
        }
    }
}
