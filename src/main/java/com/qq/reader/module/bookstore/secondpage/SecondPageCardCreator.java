/*
 * Turns one JSON block from a second-page response into the cards that display it, picking the
 * card class from a numeric data type. For most types, one card is made with the type number as
 * its string key and filled from the JSON. It is returned as a one-element list only if fillData
 * accepts the data. Type 20 instead expands into an optional title card, up to ten topic image
 * cards, and a load-more card when the JSON says more exist. Callers get null for unknown types,
 * rejected data or an empty topic list.
 */
package com.qq.reader.module.bookstore.secondpage;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.secondpage.card.ADv2CCard;
import com.qq.reader.module.bookstore.secondpage.card.ADvCard;
import com.qq.reader.module.bookstore.secondpage.card.ADvTextCard;
import com.qq.reader.module.bookstore.secondpage.card.ActiveMultiCard;
import com.qq.reader.module.bookstore.secondpage.card.ActiveTwoVerticalCard;
import com.qq.reader.module.bookstore.secondpage.card.BookThreeItemWithButtonCard;
import com.qq.reader.module.bookstore.secondpage.card.Books1C3RCard;
import com.qq.reader.module.bookstore.secondpage.card.Books3C1RCard;
import com.qq.reader.module.bookstore.secondpage.card.Books3C2RCard;
import com.qq.reader.module.bookstore.secondpage.card.Buy1C3RCard;
import com.qq.reader.module.bookstore.secondpage.card.Buy_Rec3NBookCard;
import com.qq.reader.module.bookstore.secondpage.card.EntranceOneCard;
import com.qq.reader.module.bookstore.secondpage.card.Fast2EntranceCard;
import com.qq.reader.module.bookstore.secondpage.card.LimitFreeBookAppointmentCard;
import com.qq.reader.module.bookstore.secondpage.card.MasterTopicCard;
import com.qq.reader.module.bookstore.secondpage.card.PKReviewCard;
import com.qq.reader.module.bookstore.secondpage.card.PkMutiBooksCard;
import com.qq.reader.module.bookstore.secondpage.card.PkSingleBookCard;
import com.qq.reader.module.bookstore.secondpage.card.TopicLeftTitleCard;
import com.qq.reader.module.bookstore.secondpage.card.TopicLoadMoreCard;
import com.qq.reader.module.bookstore.secondpage.card.TopicSingleLongImageCard;
import com.qq.reader.module.bookstore.secondpage.card.TopicViewPage3DCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 《二级页卡片创建类》
 */

public class SecondPageCardCreator {
    /**
     * dataType selects the card, and dataObj is handed to the card's fillData; for type 20 it is
     * also read for "list", "more" and "position". Example: dataType 8 builds a Books3C1RCard
     * keyed "8", and if its fillData returns false the method returns null rather than an empty
     * list.
     */
    public static List<BaseCard> createCards(NativePage nativePage, int dataType, JSONObject dataObj) {
        BaseCard card = null;
        switch (dataType) {
            case 1:
                card = new ADvCard(nativePage, dataType + "");
                break;
            case 2:
                card = new ADvCard(nativePage, dataType + "", ADvCard.ADType.HEIGHT);
                break;
            case 3:
                card = new ADv2CCard(nativePage, dataType + "");
                break;
            case 4:
                card = new ADvTextCard(nativePage, dataType + "");
                break;
            case 5:
                card = new EntranceOneCard(nativePage, dataType + "");
                break;
            case 6:
                card = new Fast2EntranceCard(nativePage, dataType + "");
                break;
            case 7:
                card = new MasterTopicCard(nativePage, dataType + "");
                break;
            case 8:
                card = new Books3C1RCard(nativePage, dataType + "");
                break;
            case 9:
                card = new Books3C2RCard(nativePage, dataType + "");
                break;
            case 10:
                card = new Books1C3RCard(nativePage, dataType + "");
                break;
            case 11:
                card = new Buy1C3RCard(nativePage, dataType + "");
                break;
            case 12:
                card = new Buy_Rec3NBookCard(nativePage, dataType + "");
                break;
            case 13:
                card = new ActiveTwoVerticalCard(nativePage, dataType + "");
                break;
            case 14:
                card = new ActiveMultiCard(nativePage, dataType + "");
                break;
            case 15:
                card = new LimitFreeBookAppointmentCard(nativePage, dataType + "");
                break;
            case 16:
                card = new BookThreeItemWithButtonCard(nativePage, dataType + "");
                break;
            case 17:
                card = new PkSingleBookCard(nativePage, dataType + "");
                break;
            case 18:
                card = new PkMutiBooksCard(nativePage, dataType + "");
                break;
            case 19:
                card = new TopicViewPage3DCard(nativePage, dataType + "");
                break;
            case 20: {
                // The opt getters tolerate missing keys. A missing list gives null, a missing
                // "more" gives 0 so no load-more card is added, and a missing position gives an
                // empty string.
                JSONArray list = dataObj.optJSONArray("list");
                int more = dataObj.optInt("more");
                String position = dataObj.optString("position");
                // An absent or empty topic list yields null before any card is built, so a lone
                // title card is never returned.
                if (list == null || list.length() <= 0) {
                    return null;
                }

                List<BaseCard> cards = new ArrayList<>();

                // The title card is filled from the whole block, not from one list entry, and is
                // left out when it rejects the data.
                BaseCard card_title = createTopicTitleCard(nativePage, "topic_title");
                if (card_title != null && card_title.fillData(dataObj)) {
                    cards.add(card_title);
                }

                int size = list.length();
                // Caps the topics at ten: a list of 15 entries makes cards only for entries 0
                // through 9.
                int maxSize = 10;
                size = Math.min(size, maxSize);
                for (int i = 0; i < size; i++) {
                    BaseCard card_topic = new TopicSingleLongImageCard(nativePage, "TopicSingleLongImageCard");
                    ((TopicSingleLongImageCard) card_topic).setColumnId(position);
                    try {
                        // getJSONObject throws when entry i is not an object; the catch logs it
                        // and the loop moves on, so one bad entry drops only its own card.
                        if (card_topic.fillData(list.getJSONObject(i))) {
                            cards.add(card_topic);
                            if (card_topic instanceof TopicSingleLongImageCard) {
                                ((TopicSingleLongImageCard) card_topic).setStatPos(i);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e("SecondPageCardCreater", e.getMessage());
                    }

                    // The load-more card is appended on the last loop pass, after every topic
                    // card, even if that last topic was rejected. Example: 12 entries with more =
                    // 1 give up to one title card, ten topic cards, then one load-more card.
                    if (i == size - 1 && more == 1) {
                        BaseCard card_more = createTopicLoadMoreCard(nativePage, "topicMore");
                        if (card_more != null && card_more.fillData(dataObj)) {
                            cards.add(card_more);
                        }
                    }
                }
                return cards;
            }
            case 21: {
                // Type 21 builds the same card class as type 8 but keys it "21".
                card = new Books3C1RCard(nativePage, dataType + "");
            }
            break;
            case 22: {
                card = new PKReviewCard(nativePage, dataType + "");
            }
            break;
            default:
                break;
        }

        // Shared exit for all single-card types: both a null card from the default branch and a
        // failed fillData end in null.
        if (card != null && card.fillData(dataObj)) {
            List<BaseCard> baseCards = new ArrayList<>();
            baseCards.add(card);
            return baseCards;
        }
        return null;
    }

    public static BaseCard createTopicTitleCard(NativePage nativePage, String key) {
        return new TopicLeftTitleCard(nativePage, key);
    }

    public static BaseCard createTopicLoadMoreCard(NativePage nativePage, String key) {
        return new TopicLoadMoreCard(nativePage, key);
    }
}
