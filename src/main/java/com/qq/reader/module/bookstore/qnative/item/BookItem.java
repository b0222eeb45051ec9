/*
 * A book entry with every field a card may show. parseData fills it from the server's JSON, and
 * setters fill it when a card builds items itself. Two tap routes exist: handleItemClick tries the
 * qurl first and falls back to the detail page, while doRedirect and openBookDetail each take only
 * one route. getCoverUrl and getRedirectId derive values from the parsed fields, and
 * countTransform shortens counts for display.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONObject;

import java.util.Locale;

/**
 * A book as a card shows it: id, title, author, cover, category, intro and the small facts a
 * card may show under it (infoType/infoValue, popularity). A tap opens its qurl, or its detail.
 */
public class BookItem extends BaseItem {
    private long mBookId;
    private String mTitle;
    private String mAuthor;
    private String mIntro;
    private String mCategory;
    private String mCoverUrl;
    private String mQurl;
    private String mInfoType;
    private String mInfoValue;
    private String mPopularityType;
    private String mPopularityCount;
    private String mLastChapterName;
    private String mTagText;
    private String mOrigin;
    private String mStatSuffix;
    private int mBookStatus;
    private int mFreeType;
    private long mAudioBookId;
    private String mOriginalPrice;
    private String mFreeText;
    private String mAnchor;
    private int mCornerMark;

    @Override
    public void parseData(JSONObject obj) {
        if (obj == null) {
            return;
        }
        mBookId = obj.optLong("bid");
        mTitle = obj.optString("title");
        mAuthor = obj.optString("author");
        mIntro = obj.optString("intro");
        // catel2name wins; category is read only as its fallback, and with both missing the result
        // is an empty string.
        mCategory = obj.optString("catel2name", obj.optString("category"));
        // Cover and qurl default to null rather than to empty text, but their readers check with
        // TextUtils.isEmpty, which treats both the same.
        mCoverUrl = obj.optString("cover", null);
        mQurl = obj.optString("qurl", null);
        mInfoType = obj.optString("infoType");
        mInfoValue = obj.optString("infoValue");
        mPopularityType = obj.optString("popularityType");
        mPopularityCount = obj.optString("popularityCount");
        mLastChapterName = obj.optString("lastChapterName");
        mTagText = obj.optString("tagText");
        mOrigin = obj.optString("origin");
        mStatSuffix = obj.optString("statSuffix");
        mBookStatus = obj.optInt("finished");
        mFreeType = obj.optInt("freeType");
        mAudioBookId = obj.optLong("adid");
        mOriginalPrice = obj.optString("originalPrice");
        mFreeText = obj.optString("freeText");
        mAnchor = obj.optString("anchor");
        mCornerMark = obj.optInt("cornerMark");
        // jzcount feeds mPraiseCount, which getPraiseCountText shortens through countTransform.
        mPraiseCount = obj.optInt("jzcount");
        mAlg = obj.optString("alg");
        JSONObject stat = obj.optJSONObject("statParams");
        // With no statParams object the stat string becomes "{}", so after parsing it is never
        // null and the detail page always receives JSON text.
        setStatParams(stat != null ? stat.toString() : "{}");
    }

    public long getBookId() {
        return mBookId;
    }

    public void setBookId(Long bookId) {
        // A null id is stored as 0 instead of failing on unboxing.
        mBookId = bookId == null ? 0 : bookId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void setIntro(String intro) {
        mIntro = intro;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    /** The tag shown on the cover (the same as {@link #getTagText()}). */
    public void setTag(String tag) {
        mTagText = tag;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBookName() {
        return mTitle;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getIntro() {
        return mIntro;
    }

    public String getDescription() {
        return mIntro;
    }

    public String getCategory() {
        return mCategory;
    }

    /** The cover the server names, or the one served for the book's id. */
    public String getCoverUrl() {
        // An empty or null server cover falls back to a URL derived from the book id.
        if (!TextUtils.isEmpty(mCoverUrl)) {
            return mCoverUrl;
        }
        return DensityUtil.getBookCoverUrl(mBookId);
    }

    public String getQurl() {
        return mQurl;
    }

    public String getInfoType() {
        return mInfoType;
    }

    public String getInfoValue() {
        return mInfoValue;
    }

    public String getPopularityType() {
        return mPopularityType;
    }

    public String getPopularityCount() {
        return mPopularityCount;
    }

    public String getLastChapterName() {
        return mLastChapterName;
    }

    public String getTagText() {
        return mTagText;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public String getStatSuffix() {
        return mStatSuffix;
    }

    /** The value a click stat names the book by. */
    public String getStatValue() {
        return String.valueOf(mBookId);
    }

    /** 0 still being written, else finished. */
    public int getBookStatus() {
        return mBookStatus;
    }

    /** 2: free for month-VIP members. */
    public int getFreeType() {
        return mFreeType;
    }

    public long getAudioBookId() {
        return mAudioBookId;
    }

    /** The price before the discount, as shown. */
    public String getOriginalPrice() {
        return mOriginalPrice;
    }

    /** The free or discount text shown beside the price. */
    public String getFreeText() {
        return mFreeText;
    }

    /** The mark on the cover (0 none; see CornerMarkHelper). */
    public int getCornerMark() {
        return mCornerMark;
    }

    /** The reader of an audio book. */
    public String getAnchor() {
        return mAnchor;
    }

    /** 12345 stays, 23456 becomes "2.3万", 123456789 "1.2亿". */
    public static String countTransform(long count) {
        // Checked from the larger unit down: 100000000 or more uses the larger unit, 20000 or more
        // the smaller one. So 19999 is printed in full, 20000 gives 2.0 with the smaller unit, and
        // 25600 / 10000.0 = 2.56 prints as 2.6. Locale.CHINA keeps '.' as the decimal point
        // whatever the device locale.
        if (count >= 100000000L) {
            return String.format(Locale.CHINA, "%.1f亿", count / 100000000.0);
        }
        if (count >= 20000L) {
            return String.format(Locale.CHINA, "%.1f万", count / 10000.0);
        }
        return String.valueOf(count);
    }

    @Override
    public void doClick(EventListener listener) {
        handleClick(listener);
    }

    public void handleClick(EventListener listener) {
        if (listener != null) {
            handleItemClick(listener);
        }
    }

    /** Opens the item: its qurl, or the book's detail page. */
    public void handleItemClick(EventListener listener) {
        // The listener must be non-null here; handleClick checks it before calling.
        Activity activity = listener.getFromActivity();
        // The detail page opens when the qurl is empty or excuteURL returns false, so a qurl that
        // is not handled still leads somewhere.
        if (!TextUtils.isEmpty(mQurl) && URLCenter.excuteURL(activity, mQurl)) {
            return;
        }
        JumpUtil.openBookDetail(activity, String.valueOf(mBookId), mStatParamString, null, null);
    }

    /** The id of the page the entry leads to instead of the book (its qurl holds it); 0: none. */
    public long getRedirectId() {
        if (TextUtils.isEmpty(mQurl)) {
            return 0;
        }
        // The qurl's scheme is swapped for an http one before parsing so that its id is read as an
        // ordinary query parameter; e.g. a qurl ending in ?id=123 gives 123, while an absent or
        // non-numeric id gives 0, the same as no qurl.
        String id = Uri.parse(mQurl.replace("uniteqqreader://", "http://host/")).getQueryParameter("id");
        try {
            return id == null ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getJumpId() {
        return getRedirectId();
    }

    /** Opens the page the entry leads to (its qurl). */
    public void doRedirect(EventListener listener) {
        // Unlike handleItemClick, this has no fallback to the detail page: an empty qurl does
        // nothing.
        if (listener != null && !TextUtils.isEmpty(mQurl)) {
            URLCenter.excuteURL(listener.getFromActivity(), mQurl);
        }
    }

    public void jumpTo(EventListener listener) {
        doRedirect(listener);
    }

    /** Opens the book's detail page. */
    public void openBookDetail(EventListener listener) {
        if (listener != null) {
            JumpUtil.openBookDetail(listener.getFromActivity(), String.valueOf(mBookId), mStatParamString, null, null);
        }
    }

    public long getBid() {
        return mBookId;
    }

    /** The book whose page shows this entry (stat parameter); 0: none. */
    private long mFromBid;

    public void setFromBid(long fromBid) {
        mFromBid = fromBid;
    }

    /** The book's praise ("集赞") count this week, and whether the user praised it. */
    private int mPraiseCount;
    private boolean mPraised;

    public int getPraiseCount() {
        return mPraiseCount;
    }

    public String getPraiseCountText() {
        return countTransform(mPraiseCount);
    }

    public void setPraiseCount(int count) {
        mPraiseCount = count;
    }

    public boolean isPraised() {
        return mPraised;
    }

    public void setPraised(boolean praised) {
        mPraised = praised;
    }

    /** The same as {@link #openBookDetail(EventListener)}. */
    public void openDetail(EventListener listener) {
        openBookDetail(listener);
    }

    /** Asks the user to log in (for an action on the item that needs it). */
    public void login(EventListener listener) {
        if (listener != null) {
            login(listener.getFromActivity());
        }
    }

    public void login(Activity activity) {
        // Only a ReaderBaseActivity can start the login; any other activity, or null, makes this
        // do nothing.
        if (activity instanceof com.qq.reader.activity.ReaderBaseActivity) {
            ((com.qq.reader.activity.ReaderBaseActivity) activity).startLogin();
        }
    }
}
