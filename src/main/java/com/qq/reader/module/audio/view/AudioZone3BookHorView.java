/*
 * Lays out three equal-width book slots in a row, inflated once in the constructor and reused
 * afterwards. setBookInfo fills or hides the slots from a list. setBookOnClickListener wires each
 * filled slot to open its book and report its position. setCoverMask tints the play-count labels.
 * Slots are found by child index 0 to 2, so nothing else may be added to this layout.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.ixlefen.fangtang.R;

import java.util.List;

/**
 * Audio books side by side (up to three): cover with the play count over it, name and anchor.
 */
public class AudioZone3BookHorView extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final int SLOTS = 3;
    private OnItemClickListener mItemClickListener;

    public AudioZone3BookHorView(Context context) {
        this(context, null);
    }

    public AudioZone3BookHorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < SLOTS; i++) {
            // Width 0 with weight 1 splits the row evenly among the slots. Inflating with
            // attachToRoot false lets these layout params be given here.
            addView(inflater.inflate(R.layout.audio_book_hor_item, this, false),
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Shows the first count books; the other slots stay empty. */
    public void setBookInfo(List<AudioBookItem> books, int count) {
        for (int i = 0; i < SLOTS; i++) {
            View slot = getChildAt(i);
            // Slots past count or past the list's end are hidden with INVISIBLE, not GONE, so they
            // keep their space and the shown books keep their widths. E.g. two books with count 3
            // leave slot 2 blank.
            if (i >= count || i >= books.size()) {
                slot.setVisibility(INVISIBLE);
                continue;
            }
            slot.setVisibility(VISIBLE);
            AudioBookItem book = books.get(i);
            ((TextView) slot.findViewById(R.id.audio_book_name)).setText(book.getBookName());
            ((TextView) slot.findViewById(R.id.audio_book_anchor)).setText(book.getAnchor());
            TextView plays = (TextView) slot.findViewById(R.id.audio_book_play_count);
            // A play count of 0 or less shows no text rather than a zero.
            plays.setText(book.getPlayCount() > 0 ? NumberFormatUtils.formatCount(book.getPlayCount()) : "");
            ImageLoader.getInstance(getContext()).displayImage(book.getCoverUrl(),
                    (ImageView) slot.findViewById(R.id.audio_book_cover), ImageOptions.getInstance().getCoverOptions());
        }
    }

    /** A tap on a book opens it through the listener's host and tells the item listener. */
    public void setBookOnClickListener(final List<AudioBookItem> books, final EventListener listener) {
        // Only slots that have a book get a listener. The bound is the smaller of SLOTS and the
        // list size.
        for (int i = 0; i < SLOTS && i < books.size(); i++) {
            final int position = i;
            final AudioBookItem book = books.get(i);
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        book.handleClick(listener);
                    }
                    // The item listener is read when the tap happens, so one set later still
                    // applies to slots wired earlier.
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /** Darkens the covers' lower edge so the play count reads. */
    public void setCoverMask(boolean show) {
        for (int i = 0; i < SLOTS; i++) {
            // 0x66000000 is translucent black and 0 is fully transparent. The tint is applied to
            // all three slots, filled or not.
            getChildAt(i).findViewById(R.id.audio_book_play_count).setBackgroundColor(show ? 0x66000000 : 0);
        }
    }
}
