/*
 * Loads an official club page from the club uid in its arguments. It parses the reply into a
 * ClubInfo plus one post card per entry, and names the fragment that shows both. After each load
 * the fragment reads getClubInfo and getClubUid to fill its header. copyFrom carries the club over
 * when another page's data replaces this one's.
 */
package com.qq.reader.module.sns.officialclub.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.module.sns.officialclub.fragment.NativePageFragmentForOfficialClub;
import com.qq.reader.module.sns.officialclub.model.ClubInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An official club ("pn_official_club", the enter bundle's "clubUid"): the club itself ("club"),
 * which its fragment shows as the list's head, and its posts ("commentlist"), one card each.
 */
public class OfficialClubPage extends NativePageBase {
    /**
     * Set only when a reply holds a "club" object; a reply without one keeps the club already
     * loaded.
     */
    private ClubInfo clubInfo;

    public OfficialClubPage(Bundle arguments) {
        super(arguments);
    }

    public long getClubUid() {
        // The argument is parsed from its text form, so a Long 42 or a String "42" both give 42. A
        // missing key gives "null" and any non-number fails the same way, and both return 0.
        try {
            return Long.parseLong(String.valueOf(arguments.get("clubUid")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The club as loaded; null before the first load. */
    public ClubInfo getClubInfo() {
        return clubInfo;
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // A missing or unreadable uid requests clubUid=0.
        return new BookClubJump(bundle).buildUrl("officialclub/detail?clubUid=" + getClubUid());
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForOfficialClub.class;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONObject club = json.optJSONObject("club");
        if (club != null) {
            clubInfo = new ClubInfo();
            clubInfo.parseData(club);
        }
        // Every post card is made with the same type name and 0. Only cards whose fillData accepts
        // their entry go into the list and the map.
        JSONArray posts = json.optJSONArray("commentlist");
        for (int i = 0; posts != null && i < posts.length(); i++) {
            FansClubTopicCard card = new FansClubTopicCard(this, "officialclub_post", 0);
            // The listener is set before fillData, so the card holds it from its first fill.
            card.setEventListener(getEventListener());
            if (card.fillData(posts.optJSONObject(i))) {
                cardList.add(card);
                cardMap.put(card.getCardId(), card);
            }
        }
    }

    @Override
    public void copyFrom(com.qq.reader.module.bookstore.qnative.page.NativePage other) {
        super.copyFrom(other);
        // Skipping copies onto itself keeps its own club. Copying from another OfficialClubPage
        // shares the same ClubInfo object between the two pages.
        if (other instanceof OfficialClubPage && other != this) {
            clubInfo = ((OfficialClubPage) other).clubInfo;
        }
    }
}
