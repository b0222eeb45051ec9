/*
 * Holds the data of one ad card on the end page. The heading, intro and picture go into the base
 * item's shared fields (card title, description, cover URL), so the generic getters serve this
 * card too. Only the aid and the tap target are stored here.
 */
package com.qq.reader.module.readpage.business.endpage.view.item;

import android.content.Context;

import com.qq.reader.module.readpage.business.endpage.view.holder.EndpageViewHolderFactory;

/** An ad card of the end page: its heading, picture and text; a tap opens its value (a URL). */
public class AdItem extends EndPageItem {
    private String aid;
    private String value;

    public AdItem(Context context) {
        super(context);
        // Every ad card reports item type 1, whatever data it carries.
        itemType = 1;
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

    public void setImage(String image) {
        setCoverUrl(image);
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns whatever setValue stored, and null until it is called.
     */
    public String getJumpUrl() {
        return value;
    }
}
