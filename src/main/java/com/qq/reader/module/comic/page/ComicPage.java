/*
 * Builds a comic's detail page. The comic id is read from the arguments once in the constructor
 * and used in the request URL; parseData then offers the "originalBook" and "bookSheetInfo"
 * sections to their cards through the inherited addFilledCard.
 */
package com.qq.reader.module.comic.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.impl.BookListIncludeThisBookCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.comic.card.ComicDetailOriginalBookCard;

import org.json.JSONObject;

/**
 * A comic's detail page (the enter bundle's "KEY_COMIC_ID"): the novel it is drawn from
 * ("originalBook") and the book lists that contain the comic ("bookSheetInfo").
 */
public class ComicPage extends NativePageBase {
    /**
     * Null when the page was opened without arguments or without a "KEY_COMIC_ID" string.
     */
    public String comicId;

    public ComicPage(Bundle arguments) {
        super(arguments);
        comicId = arguments == null ? null : arguments.getString("KEY_COMIC_ID");
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // A null id gives an empty cid, e.g. "comic/detail?cid=", instead of the text "null".
        return new BookClubJump(bundle).buildUrl("comic/detail?cid=" + (comicId == null ? "" : comicId));
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        addFilledCard(new ComicDetailOriginalBookCard(this, "originalBook"), json.optJSONObject("originalBook"));
        addFilledCard(new BookListIncludeThisBookCard(this, "bookSheetInfo"), json.optJSONObject("bookSheetInfo"));
    }
}
