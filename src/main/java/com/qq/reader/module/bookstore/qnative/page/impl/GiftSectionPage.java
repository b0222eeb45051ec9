/*
 * Builds a fans club's gift grid. parseData makes one gift card per gift that fills, in section
 * order, and alongside them builds the header rows in items: a fans row, one row per section
 * carrying how many of the next cards belong to it, and a footer row. A view walks items and
 * cardList together, taking count cards after each section row, so the two must be built in the
 * same pass. copyFrom carries the rows over when a reloaded page is taken over.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.sns.fansclub.cards.FansGiftListItemCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansGiftList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts of a book's fans club ("bid") in sections. {@link #items} are the grid's header rows:
 * the first holds the user's fans value (title) and the help page (url), then one per section
 * (its title and how many gift cards follow it), and the last is the footer (its title).
 */
public class GiftSectionPage extends NativePageBase {

    /** One header row of the gift grid. */
    public static class GiftSectionItem {
        public int type;
        public String title;
        public String url;
        /** How many of the page's cards follow this row. */
        public int count;

        GiftSectionItem(int type, String title, String url, int count) {
            this.type = type;
            this.title = title;
            this.url = url;
            this.count = count;
        }
    }

    public static final int TYPE_FANS = 0;
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_FOOTER = 2;

    /**
     * Replaced as a whole when a reply is parsed, never edited in place.
     */
    public List<GiftSectionItem> items = new ArrayList<>();

    public GiftSectionPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl(null, "fans/gift/list?bid=" + bundle.getString("bid", ""));
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansGiftList.class;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        List<GiftSectionItem> rows = new ArrayList<>();
        // The page's ctype comes from the enter bundle, 0 when absent, and every gift card is
        // given it.
        int ctype = arguments.getInt("CTYPE", 0);
        // The fans value (0 when missing) is turned into text and used as the first row's title.
        rows.add(new GiftSectionItem(TYPE_FANS, String.valueOf(json.optLong("fansValue")), json.optString("helpUrl"), 0));
        JSONArray sections = json.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONObject section = sections.optJSONObject(i);
            JSONArray gifts = section != null ? section.optJSONArray("gifts") : null;
            int count = 0;
            for (int j = 0; gifts != null && j < gifts.length(); j++) {
                // The id holds the section and gift positions, so cards in different sections
                // never share a key; for example, the third gift of the second section is
                // "gift_1_2".
                FansGiftListItemCard card = new FansGiftListItemCard(this, "gift_" + i + "_" + j, ctype);
                // the club's book: a gift's exchange and its detail name it, as the task page's gifts do
                card.setBid(arguments.getString("bid"));
                card.setEventListener(getEventListener());
                if (card.fillData(gifts.optJSONObject(j))) {
                    cardList.add(card);
                    cardMap.put(card.getCardId(), card);
                    count++;
                }
            }
            // Every section gets a row even when it isn't an object or has no gifts; its title is
            // then empty and its count 0. For example, a section with three gifts, one of which
            // fails to fill, gets count 2.
            rows.add(new GiftSectionItem(TYPE_SECTION, section != null ? section.optString("title") : "", null, count));
        }
        rows.add(new GiftSectionItem(TYPE_FOOTER, json.optString("footer"), null, 0));
        // The rows are built in a local list and set in one step, so items only ever holds a
        // complete set.
        items = rows;
    }

    @Override
    public void copyFrom(com.qq.reader.module.bookstore.qnative.page.NativePage other) {
        super.copyFrom(other);
        if (other instanceof GiftSectionPage && other != this) {
            // The other page's list object itself is taken, so both pages share it.
            items = ((GiftSectionPage) other).items;
        }
    }
}
