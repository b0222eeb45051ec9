/*
 * Base of the card entries. Subclasses fill their fields in parseData, and the stat string and alg
 * value kept here travel with them. getOrigin and doClick default to nothing, so only items that
 * report an origin or open something need to override them.
 */
package com.qq.reader.module.bookstore.qnative.item;

import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONObject;

/**
 * One entry of a card (a book, an ad, a user ...), read from the server's JSON.
 */
public abstract class BaseItem {
    /** The stat parameters the item's click carries to the next page. */
    public String mStatParamString;
    /** The recommendation algorithm that picked the item, if the server says. */
    protected String mAlg;

    public abstract void parseData(JSONObject obj);

    public String getAlg() {
        return mAlg;
    }

    /**
     * The field is public, so it can also be set directly without this setter.
     */
    public void setStatParams(String statParams) {
        mStatParamString = statParams;
    }

    public String getStatParamString() {
        return mStatParamString;
    }

    /** The column the item was picked from, for statistics; items the server tags override it. */
    public String getOrigin() {
        return null;
    }

    /** What a tap on the item does; items that open something override it. */
    public void doClick(EventListener listener) {
    }
}
