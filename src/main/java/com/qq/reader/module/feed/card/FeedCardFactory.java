/*
 * Maps a card type string from the feed data to a new card, passing on the page and the same
 * string.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.FeedEditorRecommend4GirlCard;
import com.qq.reader.module.bookstore.qnative.card.impl.FeedFirstTopicflowCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.game.card.GameGridListCard;

/**
 * Makes a feed card from its type in the feed's card list (the card's class name); null for a
 * type it doesn't know.
 */
public class FeedCardFactory {

    public static BaseCard createCard(NativePage page, String type) {
        // A null type returns here, because switching on a null string would throw a
        // NullPointerException.
        if (type == null) {
            return null;
        }
        // Matching is exact and case-sensitive. An unknown or misspelled type falls to the default
        // and yields null, so callers must skip null cards.
        switch (type) {
            case "FeedBookListSingleCard":
                return new FeedBookListSingleCard(page, type);
            case "FeedBookListGroupCard":
                return new FeedBookListGroupCard(page, type);
            case "FeedMultiTopicCard":
                return new FeedMultiTopicCard(page, type);
            case "FeedQuestionWithTitleCard":
                return new FeedQuestionWithTitleCard(page, type);
            case "Feed4HorBooksGroupCard":
                return new Feed4HorBooksGroupCard(page, type);
            case "FeedFirstColumn3VerFreeListCard":
                return new FeedFirstColumn3VerFreeListCard(page, type);
            case "FeedFirstPage4HorBooksGroupCard":
                return new FeedFirstPage4HorBooksGroupCard(page, type);
            case "FeedEditorRecommend4GirlCard":
                // Only this card takes a third argument, always true here.
                return new FeedEditorRecommend4GirlCard(page, type, true);
            case "FeedFirstTopicflowCard":
                return new FeedFirstTopicflowCard(page, type);
            case "GameGridListCard":
                return new GameGridListCard(page, type);
            default:
                return null;
        }
    }
}
