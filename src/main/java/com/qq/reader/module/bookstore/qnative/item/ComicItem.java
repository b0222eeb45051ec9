/*
 * Turns one comic's JSON from the server into the fields a comic card reads, and opens the comic's
 * detail screen when the card is tapped. parseData fills every field at once; getCoverUrl picks
 * the server's cover or an address built from the id and the asked size; doClick hands the id to
 * JumpUtil.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONObject;

/** A comic as a card shows it; a tap opens its detail. */
public class ComicItem extends BaseItem {
    public long comicId;
    /** How many (count) of countUnit ("话", "人气" ...). */
    public long count;
    public String countUnit;
    private String mTitle;
    private String mAuthor;
    private String mIntro;
    private String mCover;
    private String mTagText;
    private String mCategoryText;

    @Override
    public void parseData(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // The id is read from "cmid" and falls back to "id"; with neither present it is 0.
        comicId = obj.optLong("cmid", obj.optLong("id"));
        count = obj.optLong("count");
        countUnit = obj.optString("countUnit");
        mTitle = obj.optString("title");
        mAuthor = obj.optString("author");
        mIntro = obj.optString("intro");
        // The cover defaults to null rather than "", so a missing cover makes getCoverUrl use its
        // fallback.
        mCover = obj.optString("cover", null);
        mTagText = obj.optString("tagText");
        mCategoryText = obj.optString("category");
        mAlg = obj.optString("alg");
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getIntro() {
        return mIntro;
    }

    public String getTagText() {
        return mTagText;
    }

    public String getCategoryText() {
        return mCategoryText;
    }

    public String getCoverUrl(int width, int height) {
        // A cover the server gave always wins; otherwise DensityUtil is asked for a URL from
        // comicId and the width and height given.
        return !TextUtils.isEmpty(mCover) ? mCover : DensityUtil.getComicCoverUrl(comicId, width, height);
    }

    @Override
    public void doClick(EventListener listener) {
        doComicClick(listener);
    }

    /**
     * Nothing opens without a listener, because the listener supplies the activity to start from;
     * the id goes as a string.
     */
    public void doComicClick(EventListener listener) {
        if (listener != null) {
            JumpUtil.openComicDetail(listener.getFromActivity(), String.valueOf(comicId), null, null);
        }
    }
}
