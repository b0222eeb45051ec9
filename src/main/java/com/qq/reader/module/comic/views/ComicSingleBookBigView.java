/*
 * Builds a store-grid comic view in code: a 100dp-high cover in a FrameLayout with the tag laid
 * over its top-right corner, then the title and a one-line text under it. Data comes in two calls,
 * setAllData for the texts and setTagAndCover for the tag and image, so callers need both to fill
 * the view.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.comic.entity.ComicBaseInfo;

/** A comic of a store grid: a big cover with its tag on it, the title and the recommendation under it. */
public class ComicSingleBookBigView extends LinearLayout {
    private final ImageView mCover;
    private final TextView mTag;
    private final TextView mTitle;
    private final TextView mIntro;

    public ComicSingleBookBigView(Context context) {
        this(context, null);
    }

    public ComicSingleBookBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The FrameLayout lets the tag sit on top of the cover instead of beside it.
        FrameLayout coverBox = new FrameLayout(context);
        mCover = new ImageView(context);
        // CENTER_CROP fills the fixed-height area and cuts off what does not fit.
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverBox.addView(mCover, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(100)));
        mTag = new TextView(context);
        mTag.setTextSize(10);
        coverBox.addView(mTag, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        addView(coverBox);
        mTitle = new TextView(context);
        mTitle.setTextSize(14);
        addView(mTitle);
        mIntro = new TextView(context);
        mIntro.setTextSize(12);
        // One line only, so a long recommendation or intro is cut off.
        mIntro.setMaxLines(1);
        addView(mIntro);
    }

    public void setAllData(ComicBaseInfo info) {
        mTitle.setText(info.getTitle());
        // The recommendation is shown when non-empty, otherwise the intro.
        mIntro.setText(!TextUtils.isEmpty(info.getRecommendation()) ? info.getRecommendation() : info.getIntro());
    }

    public void setTagAndCover(String tag, String coverUrl) {
        mTag.setText(tag);
        // An empty tag is hidden; the cover is loaded either way, with the cover options.
        mTag.setVisibility(TextUtils.isEmpty(tag) ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance(getContext()).displayImage(coverUrl, mCover, ImageOptions.getInstance().getCoverOptions());
    }
}
