/*
 * Builds a column title bar in code as a horizontal row of icon, title, subtitle and tag.
 * setAllData fills all four at once and hides each part whose value is empty, so a bar reused for
 * another column shows only what that column gives.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.DensityUtil;

/** The title bar of a comic store column: its icon, title, subtitle and tag (each shown when given). */
public class ComicColumnTitleView extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mSubTitle;
    private final TextView mTag;

    public ComicColumnTitleView(Context context) {
        this(context, null);
    }

    public ComicColumnTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Children are centred vertically so the small icon lines up with the larger title text.
        setGravity(Gravity.CENTER_VERTICAL);
        mIcon = new ImageView(context);
        mTitle = new TextView(context);
        // setTextSize without a unit counts in sp, so 16, 12 and 10 scale with the user's font
        // setting.
        mTitle.setTextSize(16);
        mSubTitle = new TextView(context);
        mSubTitle.setTextSize(12);
        mTag = new TextView(context);
        mTag.setTextSize(10);
        // The icon is an 18dp square converted to pixels once for both sides.
        int size = DensityUtil.dip2px(18);
        addView(mIcon, new LayoutParams(size, size));
        addView(mTitle);
        addView(mSubTitle);
        addView(mTag);
    }

    public void setAllData(String icon, String title, String subTitle, String titleTag) {
        // An empty icon hides the image and loads nothing, so a previous image is not refreshed.
        mIcon.setVisibility(TextUtils.isEmpty(icon) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(icon)) {
            ImageLoader.getInstance(getContext()).displayImage(icon, mIcon, ImageOptions.getInstance().getIconOptions());
        }
        show(mTitle, title);
        show(mSubTitle, subTitle);
        show(mTag, titleTag);
    }

    private static void show(TextView view, String text) {
        // The text is set even when empty, which clears old text before the view is hidden.
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
