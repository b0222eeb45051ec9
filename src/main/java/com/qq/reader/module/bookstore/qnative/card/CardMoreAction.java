/*
 * Turns a card's "more" JSON object into a label plus a jump. parse fills a store-page bundle, and
 * doJump prefers the qurl, falling back to that bundle.
 */
package com.qq.reader.module.bookstore.qnative.card;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONObject;

/**
 * A card's "more" link, from its JSON "more" object: the text shown (displayName) and where it
 * goes: a qurl, or a store page (KEY_JUMP_PAGENAME and the page's parameters).
 */
public class CardMoreAction {
    public String displayName;
    private String mQurl;
    private final BookClubJump mJumpData;

    private CardMoreAction(Bundle bundle) {
        mJumpData = new BookClubJump(bundle);
    }

    /** The action the JSON describes, or null when there is none. */
    public static CardMoreAction parse(JSONObject more) {
        if (more == null) {
            return null;
        }
        CardMoreAction action = new CardMoreAction(new Bundle());
        // When "displayName" is missing, "title" is used; with neither, the label is "".
        action.displayName = more.optString("displayName", more.optString("title"));
        // A null default lets a missing qurl fall through to the store-page jump, and so does an
        // empty one, since doJump checks with isEmpty.
        action.mQurl = more.optString("qurl", null);
        Bundle bundle = action.mJumpData.getBundle();
        // Missing keys are stored as "" rather than left out of the bundle.
        bundle.putString(BookClubJump.KEY_JUMP_PAGENAME, more.optString("pageName"));
        bundle.putString(BookClubJump.KEY_ACTIONTAG, more.optString("actionTag"));
        bundle.putString(BookClubJump.KEY_ACTIONID, more.optString("actionId"));
        return action;
    }

    public BookClubJump getJumpData() {
        return mJumpData;
    }

    /** Opens the link in the listener's screen. */
    public void doJump(EventListener listener) {
        // Without a listener there is no activity to start from, so nothing opens.
        if (listener == null) {
            return;
        }
        if (!TextUtils.isEmpty(mQurl)) {
            URLCenter.excuteURL(listener.getFromActivity(), mQurl);
        } else {
            mJumpData.jump(listener.getFromActivity());
        }
    }
}
