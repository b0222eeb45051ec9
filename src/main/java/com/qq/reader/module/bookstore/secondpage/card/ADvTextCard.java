/*
 * Shows the first ad's name as one line of text. A tap on the text records click statistics and
 * opens the ad. Each attach reports the column and the ad as exposed.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.item.AdvItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

/** A text ad: the first ad's name as a line; a tap opens the ad. */
public class ADvTextCard extends ADvBaseCard {

    public ADvTextCard(NativePage page, String cardRootName) {
        super(page, cardRootName);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_adv_text_card;
    }

    @Override
    public void attachView() {
        statColumnExposure();
        // Only the first item is used, and get(0) needs at least one.
        final AdvItem item = (AdvItem) getItemList().get(0);
        TextView text = ViewUtils.findView(getRootView(), R.id.adv_text);
        text.setText(item.getAdvName());
        // Only the text view takes taps, not the rest of the card.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setStatParams(statItemClick("aid", item.getAdvId(), 0).encode());
                item.doClick(getEvnetListener());
            }
        });
        StatAdvExposure(item.getId(), 0);
    }
}
