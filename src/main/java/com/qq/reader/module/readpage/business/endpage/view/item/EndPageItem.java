/*
 * Holds everything one end-page card may show, plus the rules that turn raw server values into
 * display choices: which badge the cover wears, whether a price row or a tag row appears, and the
 * origin string. Subclasses set itemType in their constructors and fill the shared fields through
 * setters, so one set of getters serves every card kind. The item also keeps view state between
 * binds: selected decides whether the card shows its own heading, and exposed is set once a holder
 * binds it.
 */
package com.qq.reader.module.readpage.business.endpage.view.item;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.module.readpage.business.endpage.view.holder.EndpageViewHolderFactory;

/**
 * A card of the end page's horizontal list, filled from one entry of the server's "guessyoulike"
 * array. itemType picks the adapter's click branch (1 ad, 2 next book, 3 book, 4 book ad); the
 * factory picks the holder by the item's class. title is the card's heading (the floating title
 * above the list names it); the book's own name is {@link #getTitle()}.
 */
public class EndPageItem {
    protected Context context;
    /**
     * Left at 0 here; only subclass constructors assign it, so a plain EndPageItem reports type 0.
     */
    protected int itemType;
    /**
     * Protected so that subclass constructors and setters can write it directly; this class has no
     * setter for it.
     */
    protected String title;
    private String bookTitle;
    private String desc;
    private String coverUrl;
    private String bookId;
    private String category;
    private String subCategory;
    private String wordCount;
    private boolean sameAuthor;
    /**
     * Per getTagType, 1 marks a free book and 2 one that is free with the monthly VIP; any other
     * value gives no free badge.
     */
    private int free;
    private String limitLeftTime;
    private String xmTag;
    private String tjTag;
    private boolean needOpenOnePrice;
    private int discount;
    private String discountPrice;
    private String originalPrice;
    private int bookStatus;
    private String origin;
    private int themeColor;
    /**
     * Starts true, so a new card shows its own heading until something turns that off.
     */
    private boolean selected = true;
    /**
     * Set by reportExpose; nothing in this class clears it, though setExposed(false) can.
     */
    private boolean exposed;

    public EndPageItem(Context context) {
        this.context = context;
    }

    /** The holder's view type; each subclass overrides this so that its own overload is chosen. */
    public int getViewType(EndpageViewHolderFactory factory) {
        return factory.getViewType(this);
    }

    public Context getContext() {
        return context;
    }

    public int getItemType() {
        return itemType;
    }

    public String getCardTitle() {
        return title;
    }

    /**
     * The book's name is kept apart from the card heading in title; setTitle writes this field,
     * never title.
     */
    public String getTitle() {
        return bookTitle;
    }

    public void setTitle(String title) {
        this.bookTitle = title;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Feeds getDesc, but a subclass that overrides getDesc, such as BookItem, ignores this value.
     */
    public void setIntro(String intro) {
        this.desc = intro;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getWordCount() {
        return wordCount;
    }

    /** A count of words is shown in units of 10,000 ("125000" → "12万字"); other text as it is. */
    public void setWordCount(String wordCount) {
        // isDigitsOnly rejects signs and decimal points, so "-3" or "12.5万" is stored unchanged,
        // as is null or empty. A digit string too long for a long makes parseLong throw.
        if (!TextUtils.isEmpty(wordCount) && TextUtils.isDigitsOnly(wordCount)) {
            // Integer division drops the remainder: 125000 / 10000 = 12 gives "12万字", and 9999
            // gives "0万字".
            wordCount = Long.parseLong(wordCount) / 10000 + "万字";
        }
        this.wordCount = wordCount;
    }

    public void setSameAuthor(boolean sameAuthor) {
        this.sameAuthor = sameAuthor;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public void setLimitLeftTime(String limitLeftTime) {
        this.limitLeftTime = limitLeftTime;
    }

    public void setXmTag(String xmTag) {
        this.xmTag = xmTag;
    }

    public void setTjTag(String tjTag) {
        this.tjTag = tjTag;
    }

    public void setNeedOpenOnePrice(boolean needOpenOnePrice) {
        this.needOpenOnePrice = needOpenOnePrice;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * The badge on the cover: 1 same author, 2 free, 3 limited-time free (xmtag), 4 free with the
     * monthly VIP (free 2), 5 on sale (tjtag), 0 none.
     */
    public int getTagType() {
        // The checks run in priority order. A book with sameAuthor true and free 1 gets badge 1. A
        // book with both an xmTag and free 2 gets 3, not 4.
        if (sameAuthor) {
            return 1;
        } else if (free == 1) {
            return 2;
        } else if (!TextUtils.isEmpty(xmTag)) {
            return 3;
        } else if (free == 2) {
            return 4;
        } else if (!TextUtils.isEmpty(tjTag)) {
            return 5;
        }
        return 0;
    }

    /** A book on a limited-time offer shows its price row; any other book shows its tags. */
    public boolean isShowPrice() {
        // Either tag is enough: xmTag "x" with an empty tjTag gives true. With both empty the
        // result is false, and the card shows getTag1 to getTag3 instead.
        return !TextUtils.isEmpty(xmTag) || !TextUtils.isEmpty(tjTag);
    }

    /** The server's price text is shown when it sent one, or when the one price must be shown. */
    public boolean isShowDiscountPrice() {
        // needOpenOnePrice alone gives true, even when discountPrice holds no text.
        return needOpenOnePrice || !TextUtils.isEmpty(discountPrice);
    }

    /** "1" for a sale at a discount rate (tjtag), "0" otherwise. */
    public String getDiscountType() {
        return TextUtils.isEmpty(tjTag) ? "0" : "1";
    }

    /**
     * The three tags map to category, subcategory and the formatted word count, so tag 3 already
     * carries the 万字 unit when the count was all digits.
     */
    public String getTag1() {
        return getCategory();
    }

    public String getTag2() {
        return getSubCategory();
    }

    public String getTag3() {
        return getWordCount();
    }

    /** 0 local book, 1 serial not yet finished, 2 finished net book (the end page's origin). */
    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /** The origin from the card's stat params, else the book's status. */
    public String getOrigin() {
        // Example: with bookStatus 1 and no origin the result is "1". An origin of "3" wins over
        // any status.
        return TextUtils.isEmpty(origin) ? String.valueOf(bookStatus) : origin;
    }

    /** The text colour of the page; the holders draw the card in shades of it. */
    public void setState(int themeColor) {
        // Stores the value that getThemeColor returns; nothing else is kept.
        this.themeColor = themeColor;
    }

    public int getThemeColor() {
        return themeColor;
    }

    /** Whether the card shows its own heading (false while the floating title names it). */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    /** Called by the holder once the card is shown. */
    public void onBind() {
        // Every bind marks the item exposed; binding again repeats the call but the flag simply
        // stays true.
        reportExpose();
    }

    /**
     * onBind reaches this through a virtual call, so an override in a subclass runs on every bind.
     */
    public void reportExpose() {
        setExposed(true);
    }
}
