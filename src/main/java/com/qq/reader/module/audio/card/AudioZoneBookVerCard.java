package com.qq.reader.module.audio.card;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.card.impl.CardLeftTitle;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

/** A titled column of audio books, one row each (cover, title, anchor, intro); a tap opens one. */
public class AudioZoneBookVerCard extends AudioZoneBookHorCard {
    public AudioZoneBookVerCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_zone_book_ver_card;
    }

    @Override
    public void attachView() {
        ((CardLeftTitle) ViewUtils.findView(getRootView(), R.id.title_layout))
                .setCardTitle(37, mShowTitle, mPromotionName, null);
        LinearLayout list = (LinearLayout) ViewUtils.findView(getRootView(), R.id.content_layout);
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(list.getContext());
        for (final AudioBookItem book : getBooks()) {
            View row = inflater.inflate(R.layout.audio_zone_more_book_list_card, list, false);
            setImage((ImageView) ViewUtils.findView(row, R.id.audio_book_cover), book.getCoverUrl(), null);
            ((TextView) ViewUtils.findView(row, R.id.audio_book_title)).setText(book.getTitle());
            ((TextView) ViewUtils.findView(row, R.id.audio_book_author)).setText(book.getAnchor());
            ((TextView) ViewUtils.findView(row, R.id.audio_book_intro)).setText(book.getIntro());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getEvnetListener() != null) {
                        book.handleClick(getEvnetListener());
                    }
                }
            });
            list.addView(row);
        }
    }
}
