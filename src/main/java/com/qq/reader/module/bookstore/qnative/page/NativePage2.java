/*
 * A page that adds a tab configuration and a loading-state hook to the base server page. A next
 * page's cards go in through addMoreData, which hands the page to the base class's merge.
 * Visibility is read from whichever fragment is bound to the page at the moment of the call.
 */
package com.qq.reader.module.bookstore.qnative.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.List;

import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

/**
 * A server page that also carries a tab configuration ({@link NativePageData}) and hears when its
 * loading state changes.
 */
public abstract class NativePage2 extends NativePageBase {
    protected NativePageData pageData;
    /** The page's cards: the same list as {@link #getCardList()}. */
    protected final List<BaseCard> mCards = cardList;
    /** The enter bundle, where the page keeps what it hands back. */
    protected final Bundle mExtras = arguments;

    public NativePage2(Bundle arguments) {
        super(arguments);
    }

    /** Takes a loaded next page's cards (push: at the end). */
    public void addMoreData(NativePageBase page, boolean push) {
        addMore(page);
    }

    /** Called when the page, or a next page of it (isLoadMore), has loaded. */
    public void onLoadStateChanged(NativePageBase page, boolean isLoadMore) {
    }

    /** Whether the fragment that shows the page is on screen. */
    public boolean isPageVisible() {
        Fragment fragment = getBindFragment();
        // All three must hold: a fragment is bound, it is resumed, and its user-visible hint is
        // set; a fragment kept resumed behind another tab reads as hidden.
        return fragment != null && fragment.isResumed() && fragment.getUserVisibleHint();
    }
}
