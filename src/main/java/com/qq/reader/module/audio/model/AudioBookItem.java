/*
 * Extends the common book item with audio fields. parseData adds the episode count and discounted
 * price to what the base class reads. The play count comes only from the setters, never from the
 * JSON here. A click opens the audio detail page for the book id.
 */
package com.qq.reader.module.audio.model;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONObject;

/** An audio book: a book with its anchor, episodes, play count and price; a tap opens its detail. */
public class AudioBookItem extends BookItem {
    private int mEpisodeCount;
    private long mPlayCount;
    private String mShowPrice;
    private String mDiscountPrice;

    @Override
    public void parseData(JSONObject obj) {
        super.parseData(obj);
        // The null check comes after the base parse, so a null object still reaches
        // super.parseData and only the audio fields are skipped.
        if (obj == null) {
            return;
        }
        // optInt and optString give 0 and "" for a missing key.
        mEpisodeCount = obj.optInt("episodeCount");
        mDiscountPrice = obj.optString("discountPrice");
    }

    public int getEpisodeCount() {
        return mEpisodeCount;
    }

    public long getPlayCount() {
        return mPlayCount;
    }

    public void setPlayCount(long playCount) {
        mPlayCount = playCount;
    }

    /** The same count, as the server's "num". */
    public void setNum(long num) {
        mPlayCount = num;
    }

    /** The price after the discount, as shown. */
    public String getDiscountPrice() {
        return mDiscountPrice;
    }

    public void setShowPrice(String showPrice) {
        mShowPrice = showPrice;
    }

    @Override
    public void handleItemClick(EventListener listener) {
        // The listener must not be null. The page URL carries the numeric book id, e.g. bid=123
        // for book 123.
        URLCenter.excuteURL(listener.getFromActivity(), "uniteqqreader://nativepage/book/audiodetail?bid=" + getBookId());
    }
}
