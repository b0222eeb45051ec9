/*
 * Carries the data of a promoted book card. Like the ad card, it stores its heading as the card
 * title and its intro as the description in the base item. It adds only the author; cover, price
 * and tags come from the shared fields.
 */
package com.qq.reader.module.readpage.business.endpage.view.item;

import android.content.Context;

import com.qq.reader.module.readpage.business.endpage.view.holder.EndpageViewHolderFactory;

/** A promoted book of the end page (the "exclusive" card): heading, book, author, price or tags. */
public class EndPageBookAdItem extends EndPageItem {
    private String author;

    public EndPageBookAdItem(Context context) {
        super(context);
        // Type 4 sends a tap on this card to the adapter's book-ad branch.
        itemType = 4;
    }

    @Override
    public int getViewType(EndpageViewHolderFactory factory) {
        return factory.getViewType(this);
    }

    public void setAdTitle(String adTitle) {
        this.title = adTitle;
    }

    public void setAdIntro(String adIntro) {
        setIntro(adIntro);
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
