/*
 * Shows only the first parsed book, with cover, title and intro, in a single recommendation block.
 * It reuses the parent card's parsing and click routing.
 */
package com.qq.reader.module.audio.card;

import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioZoneBookHorItemView;
import com.qq.reader.module.bookstore.qnative.card.impl.CardLeftTitle;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

/** A recommended audio book: its cover, title and intro under the card's title; a tap opens it. */
public class AudioZoneBookRecCard extends AudioZoneBookHorCard {
    public AudioZoneBookRecCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_zone_book_rec_card;
    }

    @Override
    public void attachView() {
        ((CardLeftTitle) ViewUtils.findView(getRootView(), R.id.title_layout))
                .setCardTitle(37, mShowTitle, mPromotionName, null);
        // get(0) is safe only after parseData succeeded, which requires at least one book.
        final AudioBookItem book = getBooks().get(0);
        ((AudioZoneBookHorItemView) ViewUtils.findView(getRootView(), R.id.book0_cover)).setBookInfo(book, true);
        ((TextView) ViewUtils.findView(getRootView(), R.id.book0_title)).setText(book.getTitle());
        ((TextView) ViewUtils.findView(getRootView(), R.id.book0_intro)).setText(book.getIntro());
        ViewUtils.findView(getRootView(), R.id.book0_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing while the card has no event listener. Otherwise the book
                // handles its own click through it.
                if (getEvnetListener() != null) {
                    book.handleClick(getEvnetListener());
                }
            }
        });
    }
}
