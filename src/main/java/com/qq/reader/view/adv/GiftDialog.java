/*
 * Inflates a centred dialog, picks the title by month status and adds one TextView per gift to the
 * list container. The OK button only dismisses.
 */
package com.qq.reader.view.adv;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.card.impl.OpenVIPObtainGiftCard;
import com.qq.reader.view.BaseDialog;
import com.ixlefen.fangtang.R;

import java.util.List;

/**
 * Shows what a VIP member's daily gift brought: one line per gift (name × count, description).
 */
public class GiftDialog extends BaseDialog {

    public GiftDialog(Activity activity, int monthStatus, List<OpenVIPObtainGiftCard.GiftItem> gifts) {
        initDialog(activity, null, R.layout.dialog_vip_gift, STYLE_CENTER, false);
        TextView title = (TextView) findViewById(R.id.gift_dialog_title);
        // Status 2 gets the yearly title; every other value, including 0, gets the monthly one.
        title.setText(monthStatus == 2 ? R.string.gift_dialog_title_yearly : R.string.gift_dialog_title_monthly);
        LinearLayout list = (LinearLayout) findViewById(R.id.gift_dialog_list);
        // The list must not be null, since the loop would throw; an empty list leaves only the
        // title and the button.
        for (OpenVIPObtainGiftCard.GiftItem gift : gifts) {
            TextView line = new TextView(activity);
            // Example: name "Coupon", count 3 and description "7 days" give "Coupon ×3  7 days",
            // with two spaces before the description.
            line.setText(gift.getName() + " ×" + gift.getNum() + "  " + gift.getDesc());
            line.setPadding(0, 8, 0, 8);
            list.addView(line);
        }
        findViewById(R.id.gift_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
