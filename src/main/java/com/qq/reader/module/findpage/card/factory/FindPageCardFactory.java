/*
 * Maps the server's card names to find-page card classes by string comparison, passing each
 * constructor only the arguments it takes. The short overload passes no row JSON and places the
 * card at index 0.
 */
package com.qq.reader.module.findpage.card.factory;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.findpage.card.FindPageAuthorSayNewCard;
import com.qq.reader.module.findpage.card.FindPageBookCommentCard;
import com.qq.reader.module.findpage.card.FindPageEntranceCard;
import com.qq.reader.module.findpage.card.FindPageFansClubEntranceCard;
import com.qq.reader.module.findpage.card.FindPageTopBookCommentCard;
import com.qq.reader.module.findpage.card.FindPageTopLiveCard;

/**
 * Makes a find-page card from its card name in the server's card list; null for a name it
 * doesn't know.
 */
public class FindPageCardFactory {
    public static final String ENTRANCE = "FindPageEntranceCard";
    public static final String FANS_CLUB = "FindPageFansClubEntranceCard";
    public static final String TOP_LIVE = "FindPageTopLiveCard";
    public static final String AUTHOR_SAY = "FindPageAuthorSayNewCard";
    public static final String BOOK_COMMENT = "FindPageBookCommentCard";
    public static final String TOP_BOOK_COMMENT = "FindPageTopBookCommentCard";

    /** fromNet: the card comes from the server (not the cache), so its red-tip keys are saved. */
    public static BaseCard createCard(NativePage page, String cardName, String cardDbId, boolean fromNet) {
        return createCard(page, cardName, cardDbId, fromNet, null, 0);
    }

    /**
     * json: the card's cached row ({cardName, data}), which a comment card rewrites when it is
     * liked; index: the card's place in the list.
     */
    public static BaseCard createCard(NativePage page, String cardName, String cardDbId, boolean fromNet,
                                      String json, int index) {
        // The constant is the receiver of equals, so a null cardName falls through every branch
        // and gets null.
        if (BOOK_COMMENT.equals(cardName)) {
            // Only this card gets the row id, the row JSON and the list index together. Both
            // comment cards start in STATE_TOPPAGE.
            return new FindPageBookCommentCard(page, cardName, FindPageBookCommentCard.STATE_TOPPAGE, 0, cardDbId,
                    index, json, 0);
        } else if (TOP_BOOK_COMMENT.equals(cardName)) {
            // The pinned comment card gets the index but no row id or JSON.
            return new FindPageTopBookCommentCard(page, cardName, FindPageBookCommentCard.STATE_TOPPAGE, 0, 0, index);
        }
        if (ENTRANCE.equals(cardName)) {
            // fromNet reaches only the entrance card; no other constructor takes it.
            return new FindPageEntranceCard(page, cardName, fromNet);
        } else if (FANS_CLUB.equals(cardName)) {
            // The fan-club and author cards keep the row id but not the JSON.
            return new FindPageFansClubEntranceCard(page, cardName, cardDbId);
        } else if (TOP_LIVE.equals(cardName)) {
            return new FindPageTopLiveCard(page, cardName);
        } else if (AUTHOR_SAY.equals(cardName)) {
            return new FindPageAuthorSayNewCard(page, cardName, 0, cardDbId);
        }
        return null;
    }
}
