/*
 * Larger variant of the author-ask card: it keeps all of AuthorAskCard's parsing, binding and
 * login-gated navigation and changes only the layout and the two statistics events.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

public class AuthorAskBigCard extends AuthorAskCard {
    public AuthorAskBigCard(NativePage bindPage, String cardId, int pageType) {
        super(bindPage, cardId, pageType);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.author_ask_big_card_layout;
    }

    /**
     * attachView in the parent calls this hook, so each bind of the big card reports event_Z460
     * instead of event_Z458.
     */
    @Override
    protected void doStatExposure() {
        RDM.stat("event_Z460", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void doStatClick() {
        RDM.stat("event_Z461", null, ReaderApplication.getApplicationImp());
    }
}
