/*
 * Builds a row of three equal-width slots in the constructor, each inflated from the same item
 * layout and given a fixed id so later calls can find it. setBookInfo fills the slots in order
 * from a book list and hides slots without a book. setBookOnClickListener sends a tap on each slot
 * to the book's own click handling and to an optional report listener. The name line limit must be
 * set before setBookInfo to take effect, since it is applied during that call.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BookItemDetail;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.ixlefen.fangtang.R;

import java.util.List;

/**
 * Three books side by side: cover, name and author (or, for discounts, the original price struck
 * through and the discount text).
 */
public class BookInfoType_3 extends LinearLayout {
    public interface BookClickListener {
        /**
         * originalBid receives the tapped book's id; position is its slot index, 0 to 2.
         */
        void onBookClick(long originalBid, int position);
    }

    /**
     * The order of these ids is the order in which books fill the slots.
     */
    private static final int[] SLOTS = {R.id.book_info_slot_0, R.id.book_info_slot_1, R.id.book_info_slot_2};

    private BookClickListener mReportListener;
    /**
     * Book names wrap to at most two lines unless setBookNameMaxLine changes it.
     */
    private int mBookNameMaxLine = 2;

    public BookInfoType_3(Context context) {
        this(context, null);
    }

    public BookInfoType_3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int id : SLOTS) {
            // attachToRoot is false so the slot can be added next with weighted layout params.
            View slot = inflater.inflate(R.layout.book_info_type3_item, this, false);
            slot.setId(id);
            // Width 0 with weight 1 gives each of the three slots a third of the row.
            addView(slot, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setBookNameMaxLine(int maxLine) {
        mBookNameMaxLine = maxLine;
    }

    /** Shows the first three books; isDiscount shows their prices instead of the authors. */
    public void setBookInfo(List<BookItem> books, boolean isDiscount) {
        for (int i = 0; i < SLOTS.length; i++) {
            View slot = findViewById(SLOTS[i]);
            // Slots past the list's end are INVISIBLE, not GONE, so the others keep their third of
            // the width; e.g. two books leave slot 2 blank. Books after the third are never shown.
            if (i >= books.size()) {
                slot.setVisibility(INVISIBLE);
                continue;
            }
            slot.setVisibility(VISIBLE);
            BookItem book = books.get(i);
            TextView name = (TextView) slot.findViewById(R.id.book_info_name);
            TextView author = (TextView) slot.findViewById(R.id.book_info_author);
            name.setMaxLines(mBookNameMaxLine);
            name.setText(book.getTitle());
            // Discount mode applies only to BookItemDetail items; any other item shows its author
            // even when isDiscount is true.
            if (isDiscount && book instanceof BookItemDetail) {
                author.setText(((BookItemDetail) book).getOriginalPrice());
                // setFlags replaces all of the paint's flags with strike-through plus
                // anti-aliasing.
                author.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                String free = ((BookItemDetail) book).getFreeText();
                if (!TextUtils.isEmpty(free)) {
                    // The discount text is appended to the same view, so it is drawn with that
                    // view's strike-through paint, e.g. price "X" and text "Y" show "X Y".
                    author.append(" " + free);
                }
            } else {
                author.setText(book.getAuthor());
            }
            // The cover is loaded by the image loader with the shared cover options.
            ImageLoader.getInstance(getContext()).displayImage(book.getCoverUrl(),
                    (ImageView) slot.findViewById(R.id.book_info_cover), ImageOptions.getInstance().getCoverOptions());
        }
    }

    /** Hears which book was tapped (for stats). */
    public void setNewReportListener(BookClickListener listener) {
        // Read at tap time, so it may be set before or after setBookOnClickListener.
        mReportListener = listener;
    }

    /** A tap on a book opens it through the listener's host. */
    public void setBookOnClickListener(final List<BookItem> books, final EventListener listener) {
        // Only slots that have a book get a listener.
        for (int i = 0; i < SLOTS.length && i < books.size(); i++) {
            final int position = i;
            final BookItem book = books.get(i);
            findViewById(SLOTS[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null event listener skips opening the book but the tap is still reported.
                    if (listener != null) {
                        book.handleClick(listener);
                    }
                    if (mReportListener != null) {
                        // position and book are captured per loop pass, so each slot reports its
                        // own book.
                        mReportListener.onBookClick(book.getBookId(), position);
                    }
                }
            });
        }
    }
}
