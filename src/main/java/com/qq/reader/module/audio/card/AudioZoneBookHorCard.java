/*
 * Bookstore card that parses a server JSON block into a title, a subtitle and a list of
 * AudioBookItems, then binds them to a three-book row view. The subclasses reuse this parsing and
 * getBooks(), and override only the layout and attachView. Clicks are routed through the card's
 * event listener.
 */
package com.qq.reader.module.audio.card;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioZone3BookHorView;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardLeftTitle;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A titled row of three audio books ("title", "subtitle", "lbookList"). */
public class AudioZoneBookHorCard extends BaseCard {
    public AudioZoneBookHorCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_zone_book_hor_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // optString gives "" for a missing title or subtitle, so only the book list decides
        // whether parsing succeeds.
        mServerTitle = json.optString("title");
        mPromotionName = json.optString("subtitle");
        JSONArray books = json.optJSONArray("lbookList");
        // A missing or empty "lbookList" rejects the card, and any earlier items are left
        // untouched.
        if (books == null || books.length() == 0) {
            return false;
        }
        // The item list is cleared first, so parsing a second time replaces the books instead of
        // appending to them.
        getItemList().clear();
        for (int i = 0; i < books.length(); i++) {
            AudioBookItem item = new AudioBookItem();
            item.parseData(books.getJSONObject(i));
            addItem(item);
        }
        return true;
    }

    /** The card's books, in order. */
    protected List<AudioBookItem> getBooks() {
        List<AudioBookItem> books = new ArrayList<>();
        for (BaseItem item : getItemList()) {
            // The cast holds because parseData adds only AudioBookItems to the item list.
            books.add((AudioBookItem) item);
        }
        return books;
    }

    @Override
    public void attachView() {
        ((CardLeftTitle) ViewUtils.findView(getRootView(), R.id.title_layout))
                .setCardTitle(37, mShowTitle, mPromotionName, null);
        // The row gets the books and their count. The same list is given to the click binding, so
        // every tap maps to the book at that position.
        AudioZone3BookHorView row = (AudioZone3BookHorView) ViewUtils.findView(getRootView(), R.id.book_layout);
        List<AudioBookItem> books = getBooks();
        row.setBookInfo(books, books.size());
        row.setBookOnClickListener(books, getEvnetListener());
    }
}
