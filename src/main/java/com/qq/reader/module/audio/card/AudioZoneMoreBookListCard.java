/*
 * Turns one JSON entry into an AudioBookItem and shows it as a list card. parseData must run
 * before attachView, which reads the item. A tap hands the item to the item's own click handling
 * through the card's event listener.
 */
package com.qq.reader.module.audio.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONObject;

/**
 * One audio book of an audio zone "more books" list (an entry of "lbookList"): cover, title,
 * author and intro; a tap opens the audio book.
 */
public class AudioZoneMoreBookListCard extends BaseCard {
    private AudioBookItem mItem;

    public AudioZoneMoreBookListCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_zone_more_book_list_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        mItem = new AudioBookItem();
        mItem.parseData(json);
        // The card id is set from the book id before the check below, so even a rejected entry
        // gets the id "0".
        setCardId(String.valueOf(mItem.getBookId()));
        // A book id of 0 means the entry had no usable book, and the card reports false for it.
        return mItem.getBookId() != 0;
    }

    @Override
    public void attachView() {
        View root = getRootView();
        setImage((ImageView) ViewUtils.findView(root, R.id.audio_book_cover), mItem.getCoverUrl(), null);
        ((TextView) ViewUtils.findView(root, R.id.audio_book_title)).setText(mItem.getTitle());
        ((TextView) ViewUtils.findView(root, R.id.audio_book_author)).setText(mItem.getAuthor());
        ((TextView) ViewUtils.findView(root, R.id.audio_book_intro)).setText(mItem.getIntro());
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is needed because handleItemClick calls getFromActivity on the
                // listener directly, which would throw on null.
                if (getEvnetListener() != null) {
                    mItem.handleItemClick(getEvnetListener());
                }
            }
        });
    }
}
