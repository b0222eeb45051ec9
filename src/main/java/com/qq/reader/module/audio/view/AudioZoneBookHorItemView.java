/*
 * Inflates a cover image with an overlaid play-count label into itself and keeps both views.
 * setBookInfo loads the cover through the shared image loader and shows the count only when asked
 * and positive.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.module.audio.model.AudioBookItem;

/** One audio book's cover, with its play count over it when asked. */
public class AudioZoneBookHorItemView extends FrameLayout {
    private final ImageView mCover;
    private final TextView mPlayCount;

    public AudioZoneBookHorItemView(Context context) {
        this(context, null);
    }

    public AudioZoneBookHorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this frame, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.audio_zone_book_hor_item_view, this, true);
        mCover = (ImageView) findViewById(R.id.audio_item_cover);
        mPlayCount = (TextView) findViewById(R.id.audio_item_play_count);
    }

    public void setBookInfo(AudioBookItem book, boolean showPlayCount) {
        ImageLoader.getInstance(getContext()).displayImage(book.getCoverUrl(), mCover,
                ImageOptions.getInstance().getCoverOptions());
        // The label is set to GONE when no count is asked for or the count is 0 or less, so a
        // reused view never shows an old number.
        if (showPlayCount && book.getPlayCount() > 0) {
            mPlayCount.setText(NumberFormatUtils.formatCount(book.getPlayCount()));
            mPlayCount.setVisibility(VISIBLE);
        } else {
            mPlayCount.setVisibility(GONE);
        }
    }
}
