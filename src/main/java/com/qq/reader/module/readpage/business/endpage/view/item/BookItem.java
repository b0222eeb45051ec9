/*
 * Describes one recommended book card in a horizontal row. The read percentage replaces the base
 * description as the line under the cover. The stat and algorithm strings are carried unchanged.
 * Whoever builds the row marks the first and last cards. Those two flags decide the card's left
 * and right edges and whether it shows its own heading.
 */
package com.qq.reader.module.readpage.business.endpage.view.item;

import android.content.Context;

import com.qq.reader.module.readpage.business.endpage.view.holder.EndpageViewHolderFactory;

/**
 * One book of the "guess you like" row. The row's first card (left) carries the row's heading;
 * the others hide it and do not push the floating title.
 */
public class BookItem extends EndPageItem {
    private String readPercent;
    private String statParams;
    private String algorithm;
    private boolean first;
    private boolean last;

    public BookItem(Context context) {
        super(context);
        itemType = 3;
        // Every book card starts with this same fixed heading; isVisible decides whether a given
        // card shows it.
        title = "猜你喜欢";
    }

    @Override
    public int getViewType(EndpageViewHolderFactory factory) {
        return factory.getViewType(this);
    }

    /** Under the cover: how many readers read it ("35%"). */
    @Override
    public String getDesc() {
        return readPercent;
    }

    public void setReadPercent(String readPercent) {
        this.readPercent = readPercent;
    }

    public String getStatParams() {
        return statParams;
    }

    public void setStatParams(String statParams) {
        this.statParams = statParams;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    /**
     * isLeft and isVisible both read first, so setFirst changes the edge and the heading together.
     */
    public boolean isLeft() {
        return first;
    }

    public boolean isRight() {
        return last;
    }

    /** Only the row's first card has a heading of its own. */
    public boolean isVisible() {
        return first;
    }

    /**
     * Reads the base selection flag, so setSelected(false) on the item hides this card's title as
     * well.
     */
    public boolean isShowCardTitle() {
        return isSelected();
    }
}
