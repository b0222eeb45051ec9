/*
 * Lays out every parsed book as a vertical list of SingleListenBookInfo rows under the card title.
 * The parent card supplies the parsing, and each row routes its tap through the card's event
 * listener.
 */
package com.qq.reader.module.audio.card;

import android.view.View;
import android.widget.LinearLayout;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.card.impl.CardLeftTitle;
import com.qq.reader.module.bookstore.qnative.card.impl.SingleListenBookInfo;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

/** A titled column of audio books, one row each (SingleListenBookInfo); a tap opens one. */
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
        // Old rows are removed first, so attaching the view again does not double the list.
        list.removeAllViews();
        // The final loop variable gives each row's listener its own book.
        for (final AudioBookItem book : getBooks()) {
            SingleListenBookInfo row = new SingleListenBookInfo(list.getContext(), null);
            row.setBookInfo(book);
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
