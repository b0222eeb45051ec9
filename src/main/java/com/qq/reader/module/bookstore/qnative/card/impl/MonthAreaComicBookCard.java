/*
 * Comic section card built on the three-book horizontal card. It reads the "comicList" array and
 * takes each item's id from "cmid". The cover URL is derived from that id, and a click opens the
 * comic detail screen.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.item.BookItemDetail;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONObject;

/**
 * 漫画专区
 */
public class MonthAreaComicBookCard extends MonthArea3BookHorizontalCard {

    private static final String JSON_KEY_COMIC_LIST = "comicList";//漫画列表
    private static final String JSON_KEY_COMIC_ID = "cmid";//漫画id

    public MonthAreaComicBookCard(NativePage page) {
        super(page);
        // Inherited display settings: discount mode is turned on and book names are held to one
        // line.
        isDiscount = true;
        bookNameMaxLine = 1;
    }

    @Override
    protected String getListName() {
        return JSON_KEY_COMIC_LIST;
    }

    @Override
    protected BaseItem parseBookItem(JSONObject obj) {
        ComicBookItem item = new ComicBookItem();
        item.parseData(obj);
        // Set after parseData, so the cmid value replaces any id parseData read. Long.valueOf
        // throws NumberFormatException if cmid is missing or not numeric.
        item.setBookId(Long.valueOf(obj.optString(JSON_KEY_COMIC_ID)));
        return item;
    }

    private class ComicBookItem extends BookItemDetail {
        @Override
        public String getCoverUrl() {
            return DensityUtil.getComicCoverUrl(getBookId());
        }

        @Override
        public void handleItemClick(EventListener eventListener) {
            JumpUtil.openComicDetail(eventListener.getFromActivity(), String.valueOf(getBookId()), null);
        }
    }

}
