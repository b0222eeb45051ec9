/*
 * A card that shows an author's chapter note. parseData keeps the text and, only for cards of type
 * "1", the first entry of the pics array. attachView then fills the text view and shows the
 * picture view only when a picture was kept, hiding it otherwise. So the type passed to the
 * constructor decides whether any picture can appear.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The author's note on a chapter ("authorIdea"): its text, and its first picture when the card is
 * of kind "1" (a note with pictures); kind "2" is text only.
 */
public class WriterDynamicChapterCommentCard extends BaseCard {
    private String mContent;
    private String mPic;

    public WriterDynamicChapterCommentCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.writer_dynamic_chapter_comment_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        mContent = json.optString("content");
        JSONArray pics = json.optJSONArray("pics");
        // For type "2", or for a missing or empty pics array, mPic stays null, and attachView
        // reads that as no picture; e.g. type "1" with pics [a, b] keeps only a.
        mPic = "1".equals(getType()) && pics != null && pics.length() > 0 ? pics.optString(0) : null;
        return true;
    }

    @Override
    public void attachView() {
        TextView content = ViewUtils.findView(getRootView(), R.id.writer_dynamic_content);
        content.setText(mContent);
        ImageView pic = ViewUtils.findView(getRootView(), R.id.writer_dynamic_pic);
        pic.setVisibility(mPic == null ? View.GONE : View.VISIBLE);
        if (mPic != null) {
            setImage(pic, mPic, null);
        }
    }
}
