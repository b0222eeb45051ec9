/*
 * Gives the find page's cards a shared base. It holds a card database id that defaults to "-1"
 * until a subclass sets it, turns off disk caching, and supplies a no-op activity-result hook. It
 * also holds the rule that hides a card's divider when the card before it is one of the two named
 * cards without dividers.
 */
package com.qq.reader.module.findpage.card;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.findpage.card.callback.FindPageCardCallback;
import com.qq.reader.module.findpage.constants.FindPageCardNames;

public abstract class FindPageBaseCard extends BaseCard implements FindPageCardCallback {
    protected String mCardDbId = "-1";
    protected String mCardType;
    protected int mQueueIndex;
    protected String mjsonStr;

    public FindPageBaseCard(NativePage nativePage, String cardName) {
        super(nativePage, cardName);
    }

    public String getCardDBId() {
        return this.mCardDbId;
    }

    public boolean isNeedCacheOnDisk() {
        return false;
    }

    /**
     * Shows the given view unless the previous card's name matches either hiding constant. A null
     * view is left alone, and an exception from the name check, such as a null name, is swallowed
     * without changing visibility.
     */
    public void handlerDivider(View view) {
        try {
            // The divider is hidden right after the cards that have none of their own
            if (getLastCardName().equals(FindPageCardNames.HIDE_DIVIDER_CARD_NAME)
                    || getLastCardName().equals(FindPageCardNames.ALSO_HIDE_DIVIDER_CARD_NAME)) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            } else if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent, Handler handler) {
    }
}
