/*
 * The base of the store's server pages. Both ways a page takes over another load's state go
 * through the copyFrom(NativePageBase, boolean) hook: a reloaded page replaces this one's state,
 * and a next page's state is merged in after its cards. addFilledCard gives its subclasses one way
 * to add a card that fills, hearing the page's events and keyed by its type.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONObject;

/**
 * The base of the store's server pages. By default the data comes from the server path that the
 * enter bundle names ("KEY_URL", relative to the server's root), with the common parameters.
 */
public abstract class NativePageBase extends NativePage {

    public NativePageBase(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // The path under KEY_URL is passed as the relative part, with no full address given.
        return new BookClubJump(bundle).buildUrl(null, bundle.getString(BookClubJump.KEY_URL));
    }

    /**
     * Takes another load of this page's own state (beyond its cards): replace for a reloaded page
     * taken over ({@link #copyFrom(NativePage)}), else a next page merged ({@link #addMore}).
     */
    public void copyFrom(NativePageBase other, boolean replace) {
    }

    @Override
    public void copyFrom(NativePage other) {
        super.copyFrom(other);
        // Copying a page onto itself skips the hook, which would otherwise take its own state.
        if (other instanceof NativePageBase && other != this) {
            copyFrom((NativePageBase) other, true);
        }
    }

    @Override
    public void addMore(NativePage next) {
        // The inherited merge of the next page's cards runs before this page takes over that
        // page's own state.
        super.addMore(next);
        if (next instanceof NativePageBase) {
            copyFrom((NativePageBase) next, false);
        }
    }

    /**
     * Adds the card (hearing this page's events) when it fills from json, none when json is null;
     * the page finds it by its type.
     */
    protected void addFilledCard(BaseCard card, JSONObject json) {
        // The listener is set before the card fills, so it is in place even for a card that is
        // then dropped.
        card.setEventListener(getEventListener());
        if (json != null && card.fillData(json)) {
            cardList.add(card);
            // Keyed by type, so adding two cards of the same type keeps only the later one in the
            // map, while both stay in the list.
            cardMap.put(card.getType(), card);
        }
    }
}
