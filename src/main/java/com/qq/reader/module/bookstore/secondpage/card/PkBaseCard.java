/*
 * The shared base of the PK cards. parseData fills pkVote from "pkVote" and lets the subclass's
 * isShowCard accept or reject the card. attachView then draws the title and more views and hands
 * both sides to attachContentView. Subclasses also get a book detail jump and an exposure helper.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;

import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkSection;

import org.json.JSONObject;

/**
 * The base of the book PK cards: the red and the blue side of the PK ("pkVote": redSection,
 * blueSection), shown by the card's own content view; a tap on a book opens its detail.
 */
public abstract class PkBaseCard extends SecondPageBaseCard {

    /** The two sides of the PK. */
    public static class PkVote {
        /**
         * Both sides start as empty sections, so attachView never sees a null side.
         */
        public PkSection redSection = new PkSection();
        public PkSection blueSection = new PkSection();
    }

    protected PkVote pkVote = new PkVote();

    public PkBaseCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // The super result is ignored. Only isShowCard decides what this method returns.
        super.parseData(json);
        JSONObject vote = json.optJSONObject("pkVote");
        // A new PkVote on every parse, so a reparse keeps nothing of the old sides. Without
        // "pkVote" both sides stay empty.
        pkVote = new PkVote();
        if (vote != null) {
            // A missing side gives an empty section from PkSection.parse.
            pkVote.redSection = PkSection.parse(vote.optJSONObject("redSection"));
            pkVote.blueSection = PkSection.parse(vote.optJSONObject("blueSection"));
        }
        return isShowCard(pkVote.redSection, pkVote.blueSection);
    }

    @Override
    public void attachView() {
        statColumnExposure();
        setTitleView();
        setMoreView();
        attachContentView(getRootView(), pkVote.redSection, pkVote.blueSection);
    }

    /** Shows the two sides in view (the card's root when null). */
    protected abstract void attachContentView(View view, PkSection redSection, PkSection blueSection);

    /** "single" or "multi": which PK card this is. */
    protected abstract String getPkCardType();

    /** Whether the sides hold enough books for the card. */
    protected abstract boolean isShowCard(PkSection redSection, PkSection blueSection);

    /** Opens a book's detail with the click's stat parameters. */
    protected void goBookDetail(String bookId, String statParams) {
        // Without an event listener there is no activity to open from, and nothing happens.
        if (getEvnetListener() != null) {
            JumpUtil.openBookDetail(getEvnetListener().getFromActivity(), bookId, statParams, null, null);
        }
    }

    /** Reports a PK item shown: type 1 a book, 2 a comment, 3 its agree button. */
    public void StatPKExposure(String id, int type, int position, String time) {
        // Type 1 is reported under "bid". Every other type, 2 and 3 included, is reported under
        // "commentid".
        statItemExposure(type == 1 ? "bid" : "commentid", id, position);
    }
}
