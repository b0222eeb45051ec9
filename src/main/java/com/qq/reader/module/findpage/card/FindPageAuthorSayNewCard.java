/*
 * Shows the author-say card on the find page. It reuses AuthorSayNewCard's binding and adds the
 * find page's divider rule, its own exposure and click stat events, and a card database id. It
 * extends AuthorSayNewCard rather than FindPageBaseCard, so attachView repeats the divider logic
 * of FindPageBaseCard.handlerDivider.
 */
package com.qq.reader.module.findpage.card;

import android.view.View;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.findpage.card.callback.FindPageCardCallback;
import com.qq.reader.module.findpage.constants.FindPageCardNames;
import com.qq.reader.module.sns.question.card.AuthorSayNewCard;
import com.ixlefen.fangtang.R;

public class FindPageAuthorSayNewCard extends AuthorSayNewCard implements FindPageCardCallback {
    /**
     * Holds "-1" only until the constructor overwrites it with the id passed in.
     */
    protected String mCardDbId = "-1";

    public FindPageAuthorSayNewCard(NativePage nativePage, String cardName, int i, String cardDbId) {
        super(nativePage, cardName, i);
        this.mCardDbId = cardDbId;
    }

    public void attachView() {
        super.attachView();
        View divider = ViewUtils.findView(getRootView(), R.id.card_divider);
        // The bottom divider is hidden on every bind; only the top card divider depends on the
        // previous card.
        ViewUtils.findView(getRootView(), R.id.bottom_divider).setVisibility(View.GONE);
        // Any exception from the name checks, such as a null last card name, is swallowed and the
        // divider keeps its current visibility.
        try {
            // The divider is hidden right after the cards that have none of their own
            if (getLastCardName().equals(FindPageCardNames.HIDE_DIVIDER_CARD_NAME)
                    || getLastCardName().equals(FindPageCardNames.ALSO_HIDE_DIVIDER_CARD_NAME)) {
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
            } else if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    protected void doStatExposure() {
        // Reports a fixed exposure event with no extra parameters; doStatClick does the same for
        // clicks.
        RDM.stat("event_C315", null, ReaderApplication.getApplicationImp());
    }

    protected void doStatClick() {
        RDM.stat("event_C316", null, ReaderApplication.getApplicationImp());
    }

    public String getCardDBId() {
        return this.mCardDbId;
    }
}
